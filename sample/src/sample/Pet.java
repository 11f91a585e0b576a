/*
 * One contract a pet meets: saying what it speaks as a string.
 */
package sample;

public interface Pet {
	String speak();
}
