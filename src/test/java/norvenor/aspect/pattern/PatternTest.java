/*
 * Tests the type, method, constructor and field patterns against the compiled sample Dog class,
 * and tests NameMatchUtil's string matching. Javassist loads the classes from the sample project's
 * bin folder, so the sample must be built before these tests run.
 */
package norvenor.aspect.pattern;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javassist.ClassPool;
import javassist.CtClass;
import norvenor.tests.TestApplication;

import org.junit.Test;

public class PatternTest {
	@Test
	public void patternsMatchTheSampleClassesAndMembers() throws Exception {
		ClassPool pool = new ClassPool(true);
		pool.appendClassPath(TestApplication.sample.getFolder("bin").getLocation().toOSString());
		CtClass dog = pool.get("sample.Dog");
		// "+" also matches subtypes, so Dog matches "Animal+" but not plain "Animal" in the next
		// assertions.
		assertTrue(new TypePattern("sample.Animal+").includeClass(dog));
		// "||" separates alternatives, and "D*" matches Dog.
		assertTrue(new TypePattern("sample.Cat || sample.D*").includeClass(dog));
		assertFalse(new TypePattern("sample.Animal").includeClass(dog));
		assertTrue(new MethodPattern("sample.*", "learn()").includeBehav(dog.getDeclaredMethod("learn")));
		assertFalse(new MethodPattern("speak").includeBehav(dog.getDeclaredMethod("learn")));
		// "new" names a constructor; its parameter String must be written fully qualified.
		assertTrue(new MethodPattern("new(java.lang.String)").includeBehav(dog.getConstructors()[0]));
		assertTrue(new ConstructorPattern("sample.Dog", "java.lang.*").includeBehav(dog.getConstructors()[0]));
		// A constructor pattern never matches an ordinary method, even with "*" parameters.
		assertFalse(new ConstructorPattern("sample.Dog", "*").includeBehav(dog.getDeclaredMethod("learn")));
		assertTrue(new FieldPattern("sample.*", " tri* ").includeField(dog.getField("tricks")));
		// The spaces around " tri* " are trimmed from the stored names.
		assertArrayEquals(new String[] { "sample.*", "tri*" }, new FieldPattern("sample.*", " tri* ").getNames());
	}

	@Test
	public void nameMatchTreatsDotDotAsAnyArgumentsAndPrintsItsExample() {
		// ".." stands for any argument list, here int and an array type.
		assertTrue(NameMatchUtil.patternMatch("a.B.m(int, a.C[])", "a.*.m(..)"));
		assertFalse(NameMatchUtil.patternMatch("a.B.m(int)", "a.B.n(..) || a.C.*"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			NameMatchUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main prints "true" and then an empty line.
		assertEquals("true\n\n", printed.toString());
	}
}
