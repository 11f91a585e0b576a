/*
 * A failure to weave an aspect member at a source line.
 */
package norvenor.aspect.weaver;

public class WeaveErrorLog {
	protected int line;
	protected String message;

	public WeaveErrorLog(int line, String message) {
		this.line = line;
		this.message = message;
	}

	public int getLine() {
		return line;
	}

	public String getMessage() {
		return message;
	}
}
