/*
 * The join point a pointcut is weaving at: the behavior and the bytecode offset of the line. It
 * turns advice code into the statement woven there, which first calls the runtime class with the
 * join point's name, so a breakpoint on it stops at every woven line.
 */
package norvenor.aspect.joinpoint;

import javassist.CtBehavior;

public class JoinPointContext {
	public CtBehavior withinBehavior;
	public int indexOfBytecode;

	public String getApplyCode(String code, boolean modify) {
		int line = withinBehavior.getMethodInfo().getLineNumber(indexOfBytecode);
		String joinPoint = withinBehavior.getDeclaringClass().getName() + "." + withinBehavior.getName()
				+ ":" + line;
		return "norvenor.Norvenor.advice(\"" + joinPoint + "\");\n" + (code == null ? "" : code);
	}
}
