/*
 * The runtime class that woven advice calls. Its class file is copied into the woven project's
 * output folder, and a method breakpoint on advice stops the debugged program at each woven line.
 */
package norvenor;

public class Norvenor {
	public static void advice(String joinPoint) {
		System.out.println("norvenor: " + joinPoint);
	}
}
