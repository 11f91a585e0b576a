/*
 * Names an animal, gives its generic sound, and counts its age up from zero.
 */
package sample;

public class Animal {
	protected String name;
	private int age;

	public Animal(String name) {
		this.name = name;
	}

	public String speak() {
		return name + " makes a sound";
	}

	public int birthday() {
		age = age + 1;
		return age;
	}
}
