/*
 * Runs one dog and prints "Rex knows 1 tricks", "Rex barks", then 1.
 */
package sample;

public class Main {
	public static void main(String[] args) {
		Dog dog = new Dog("Rex");
		dog.learn();
		System.out.println(dog.speak());
		System.out.println(dog.birthday());
	}
}
