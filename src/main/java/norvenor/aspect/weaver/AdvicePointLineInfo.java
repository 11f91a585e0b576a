/*
 * A source line where advice was woven (or, when marking, would be), with its advice code.
 */
package norvenor.aspect.weaver;

public class AdvicePointLineInfo {
	protected String advice;
	protected int line;

	public AdvicePointLineInfo(String advice, int line) {
		this.advice = advice;
		this.line = line;
	}

	public String getAdvice() {
		return advice;
	}

	public int getLine() {
		return line;
	}
}
