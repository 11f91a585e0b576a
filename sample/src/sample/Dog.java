/*
 * An animal that barks instead of the generic sound and prints its trick count after each lesson.
 */
package sample;

public class Dog extends Animal implements Pet {
	private int tricks;

	public Dog(String name) {
		super(name);
	}

	public String speak() {
		return name + " barks";
	}

	public void learn() {
		tricks++;
		// one more trick
		System.out.println(name + " knows " + tricks + " tricks");
	}
}
