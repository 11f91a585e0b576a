/*
 * Maps a source line of an Eclipse source file to the bytecode behavior that contains it, and to
 * the line javassist would actually insert code at. getBehavior goes through each compiled class
 * recorded for the source and loads its bytecode into a new ClassPool. It then asks
 * LinePointcut.getCtBehavior for the behavior covering the line. lineNumToRealNum probes that
 * behavior with insertAt without changing it.
 */
package norvenor.aspect.member.pointcut.line;

import norvenor.debug.Logger;
import norvenor.weaver.file.ClassSrcFileRec;
import norvenor.weaver.file.FileRecCreater;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtBehavior;
import javassist.CtClass;

import org.eclipse.core.resources.IFile;

public class AvailableLineSearcher {
	public static int lineNumToRealNum(IFile source, int line) {
		CtBehavior behav = getBehavior(source, line);
		if (behav != null) {
			try {
				// With modify set to false, javassist leaves the body untouched and only returns
				// the line where code would be inserted, which can be a later line than the one
				// asked for; -1 is returned when no behavior covers the line or the probe fails.
				return behav.insertAt(line, false, null);
			} catch (CannotCompileException e) {
				Logger.log(e);
			}
		}
		return -1;
	}
	
	public static CtBehavior getBehavior(IFile source, int line) {
		ClassSrcFileRec[] filerec = FileRecCreater.getClassSrcFileRec(source);
		for (int i = 0; i < filerec.length; i++) {
			IFile bytecode = filerec[i].getBytecode();
			InputStream ins = null;
			try {
				try{
					ins = bytecode.getContents();
				}catch(Exception e) {
					// fall back to reading the class file directly from disk
					ins = new FileInputStream(bytecode.getLocation().toOSString());
				}
				// A child pool per class file keeps the parsed class out of the shared default
				// pool, while the default pool still resolves the types it refers to.
				ClassPool pool = new ClassPool(ClassPool.getDefault());
				CtClass clazz = pool.makeClass(ins);
				CtBehavior behav = LinePointcut.getCtBehavior(clazz, line);
				if (behav != null)
					return behav;
			} catch (Exception e) {
				Logger.log(e);
			} finally {
				try {
					if (ins != null)
						ins.close();
				} catch (IOException e) {
					Logger.log(e);
				}
			}
		}
		return null;
	}
}
