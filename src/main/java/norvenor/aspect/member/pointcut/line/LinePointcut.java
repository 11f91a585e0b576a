/*
 * A pointcut that selects one source line of a file and weaves code just before it. weave finds
 * the behavior whose line table covers lineNum and records it, with the bytecode offset where the
 * line starts, in the JoinPointContext. It then asks the context for the code to apply and inserts
 * that code as a block at the line. AvailableLineSearcher uses the static getCtBehavior to locate
 * a line's behavior.
 */
package norvenor.aspect.member.pointcut.line;

import norvenor.aspect.joinpoint.JoinPointContext;
import norvenor.aspect.member.pointcut.AllLinesPointcut;
import norvenor.aspect.member.pointcut.PrimitivePointcut;

import java.util.Set;

import javassist.CannotCompileException;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.bytecode.LineNumberAttribute;

import org.eclipse.core.resources.IFile;

public class LinePointcut extends PrimitivePointcut {
	protected String filePath;
	protected int lineNum;
	
	protected LineAroundInfo aroundInfo;
	
	public LinePointcut(String filePath, int lineNum) {
		this.lineNum = lineNum;
		this.filePath = filePath;
		// The path is assigned before the check, but a null path still aborts construction with a
		// RuntimeException.
		if(filePath == null) {
			throw new RuntimeException("need have filePath");
		}
	}

	public String getFilePath() {
		return filePath;
	}
	
	public int getLineNum() {
		return lineNum;
	}
	
	public void setLineNum(int line){
		this.lineNum = line;
	}
	
	public void weave(CtClass clazz, String code, JoinPointContext context, boolean modify)
			throws CannotCompileException {
		CtBehavior b = getCtBehavior(clazz, lineNum);
		// When no behavior in the class covers the line, the class is left unchanged.
		if(b == null){
			return;
		}
		// The context gets this join point's behavior and start offset before the code is
		// requested from it.
		context.withinBehavior = b;
		LineNumberAttribute lineNumberAttr =
            (LineNumberAttribute)b.getMethodInfo().getCodeAttribute().getAttribute("LineNumberTable");
		context.indexOfBytecode = lineNumberAttr.toStartPc(lineNum);
		String statement = context.getApplyCode(code, modify);
		weaveBefore(b, statement);
	}
	
	protected void weaveBefore(CtBehavior b, String statement) 
	throws CannotCompileException{
		// Wrapping the statement in braces lets it hold several statements and its own locals; for
		// example "x++; y++;" is inserted as "{\nx++; y++;\n}".
		b.insertAt(lineNum, "{\n" + statement + "\n}");
	}
	
	/**
	 * Returns the first behavior whose line numbers include lineNum.
	 * @return the behavior, or null if none contains the line
	 */
	public final CtBehavior getCtBehavior(CtClass clazz) {
		return getCtBehavior(clazz, lineNum);
	}
	
	/**
	 * Returns the first behavior (or the static initializer) whose line numbers include the line.
	 * @return the behavior, or null if none contains the line
	 */
	public final static CtBehavior getCtBehavior(CtClass clazz, int line) {
		// getDeclaredBehaviors yields methods and constructors but not the static initializer,
		// which is therefore checked separately afterwards.
		CtBehavior[] behaviors = clazz.getDeclaredBehaviors();
		for(int i=0;i<behaviors.length;i++){
			CtBehavior b = behaviors[i];
			Set lines = AllLinesPointcut.getAllLineNumbersSet(b);
			// The first behavior in declaration order whose line set contains the line wins.
			if(lines.contains(new Integer(line))){
				return b;
			}
		}
		CtConstructor staticInitializer = clazz.getClassInitializer();
		if(staticInitializer != null) {
			Set lines = AllLinesPointcut.getAllLineNumbersSet(staticInitializer);
			if(lines.contains(new Integer(line))){
				return staticInitializer;
			}
		}
		return null;
	}
	
	/**
	 * Accepts IFile and CtClass targets and rejects everything else, including null.
	 */
	public boolean isTarget(Object target) {
		if(target instanceof IFile) {
			return true;
		} else if(target instanceof CtClass) {
			return true;
		} else {
			return false;
		}
	}
	
	public String toString() {
		return "linePointcut line: " + lineNum;
	}

	public LineAroundInfo getAroundInfo() {
		return aroundInfo;
	}

	public void setAroundInfo(LineAroundInfo info) {
		this.aroundInfo = info;
	}
}
