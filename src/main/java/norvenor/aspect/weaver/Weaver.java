/*
 * Weaves an aspect into one class file of a source file. Each aspect member whose pointcut targets
 * the source and the class is applied to the class; the lines it was applied at are kept for the
 * advice markers, and a member that cannot be applied is kept as a weave error instead of being
 * thrown. With weave set, the changed class is written back to its class file; without it (marking)
 * the class file stays as it is.
 */
package norvenor.aspect.weaver;

import norvenor.aspect.Aspect;
import norvenor.aspect.AspectMember;
import norvenor.aspect.joinpoint.JoinPointContext;
import norvenor.aspect.member.pointcut.PrimitivePointcut;
import norvenor.aspect.member.pointcut.line.LinePointcut;
import norvenor.weaver.file.ClassSrcFileRec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javassist.ClassPool;
import javassist.CtClass;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class Weaver {
	protected ClassSrcFileRec rec;
	protected Aspect aspect;
	protected IProgressMonitor monitor;

	protected List advicePoints = new ArrayList();
	protected List errors = new ArrayList();

	public Weaver(ClassSrcFileRec rec, Aspect aspect, IProgressMonitor monitor) {
		this.rec = rec;
		this.aspect = aspect;
		this.monitor = monitor;
	}

	public void weave(ClassPool pool, boolean weave) {
		IFile src = rec.getSrcFile();
		IFile bytecode = rec.getBytecode();
		CtClass clazz;
		try (InputStream in = bytecode.getContents(true)) {
			clazz = pool.makeClass(in);
		} catch (Exception e) {
			errors.add(new WeaveErrorLog(1, "can not read " + bytecode.getName() + ": " + e.getMessage()));
			return;
		}

		boolean changed = false;
		AspectMember[] members = aspect.getAspectMembers();
		for (int i = 0; i < members.length; i++) {
			PrimitivePointcut pointcut = members[i].getPointcut();
			if (!pointcut.isTarget(src) || !pointcut.isTarget(clazz)) {
				continue;
			}
			int line = 1;
			if (pointcut instanceof LinePointcut) {
				LinePointcut lp = (LinePointcut) pointcut;
				if (!src.getFullPath().toString().equals(lp.getFilePath())) {
					continue;
				}
				line = lp.getLineNum();
				if (lp.getCtBehavior(clazz) == null) {
					// Each class of the file is woven on its own; the top-level class reports a line
					// that none of its behaviors holds.
					if (rec.getClassName().indexOf('$') < 0 && !inNestedClass(clazz, line)) {
						errors.add(new WeaveErrorLog(line, "no code to weave at line " + line));
					}
					continue;
				}
			}
			try {
				pointcut.weave(clazz, members[i].getAdvice(), new JoinPointContext(), weave);
				advicePoints.add(new AdvicePointLineInfo(members[i].getAdvice(), line));
				changed = true;
			} catch (Exception e) {
				errors.add(new WeaveErrorLog(line, e.getMessage()));
			}
		}

		try {
			if (weave && changed) {
				bytecode.setContents(new ByteArrayInputStream(clazz.toBytecode()), IResource.FORCE, monitor);
			}
		} catch (Exception e) {
			errors.add(new WeaveErrorLog(1, "can not write " + bytecode.getName() + ": " + e.getMessage()));
		}
		clazz.detach();
	}

	private static boolean inNestedClass(CtClass clazz, int line) {
		try {
			CtClass[] nested = clazz.getNestedClasses();
			for (int i = 0; i < nested.length; i++) {
				if (LinePointcut.getCtBehavior(nested[i], line) != null || inNestedClass(nested[i], line)) {
					return true;
				}
			}
		} catch (Exception e) {
			// a nested class that can not be read holds no line of its own here
		}
		return false;
	}

	public String getErrLog() {
		StringBuffer log = new StringBuffer();
		for (int i = 0; i < errors.size(); i++) {
			WeaveErrorLog err = (WeaveErrorLog) errors.get(i);
			log.append(rec.getSrcFile().getName()).append(':').append(err.getLine()).append(": ")
					.append(err.getMessage()).append('\n');
		}
		return log.toString();
	}

	public AdvicePointLineInfo[] getAdvicePointInfo() {
		AdvicePointLineInfo[] tmp = new AdvicePointLineInfo[advicePoints.size()];
		advicePoints.toArray(tmp);
		return tmp;
	}

	public WeaveErrorLog[] getWeaveErrorLogs() {
		WeaveErrorLog[] tmp = new WeaveErrorLog[errors.size()];
		errors.toArray(tmp);
		return tmp;
	}
}
