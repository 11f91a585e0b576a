/*
 * Runs the package, type and reference engines on the sample project and compares the names of
 * their matches. Each engine call returns a QueryElement whose matches are turned into one line by
 * names.
 */
package norvenor.search.engine;

import static norvenor.tests.TestUtil.type;
import static org.junit.Assert.*;

import norvenor.search.engine.parser.Query;
import norvenor.search.ui.QueryElement;
import norvenor.search.ui.SearchElement;

import org.eclipse.jdt.core.IType;
import org.junit.Test;

public class EngineTest {
	/**
	 * Gives the query string, a colon, then each match in order, e.g. "getPackage: sample".
	 */
	static String names(QueryElement q) {
		StringBuilder sb = new StringBuilder(q.getQueryString()).append(':');
		for (SearchElement se : q.getMatches()) {
			sb.append(' ').append(Query.toStringFromJavaElement(se.getJavaElement()));
		}
		return sb.toString();
	}

	@Test
	public void packageQueriesSplitClassesFromInterfaces() throws Exception {
		IType dog = type("Dog");
		// getTypes lists both classes and the interface Pet; getClasses leaves Pet out, and
		// getInterfaces keeps only Pet.
		assertEquals("getTypes: Animal Dog Main Pet", names(PackageEngine.getTypes(dog.getPackageFragment())));
		assertEquals("getClasses: Animal Dog Main", names(PackageEngine.getClasses(dog.getPackageFragment())));
		assertEquals("getInterfaces: Pet", names(PackageEngine.getInterfaces(dog.getPackageFragment())));
	}

	@Test
	public void typeQueriesWalkMembersAndHierarchy() throws Exception {
		IType dog = type("Dog");
		assertEquals("getPackage: sample", names(TypeEngine.getPackage(dog)));
		assertEquals("getMethods: learn() speak()", names(TypeEngine.getMethods(dog)));
		assertEquals("getConstructors: Dog(String)", names(TypeEngine.getConstructors(dog)));
		assertEquals("getFields: age name", names(TypeEngine.getFields(type("Animal"))));
		// The supertypes of Dog include Object and the interface Pet as well as its superclass.
		assertEquals("getSuperTypes: Animal Object Pet", names(TypeEngine.getSuperTypes(dog)));
		assertEquals("getSubTypes: Dog", names(TypeEngine.getSubTypes(type("Animal"))));
	}

	@Test
	public void referenceQueriesFindDeclarationsUsedByTheCode() throws Exception {
		IType main = type("Main");
		// Uses contains because the first method of Main may reference more methods than learn.
		String methods = names(ReferenceEngine.getReferenceMethods(main.getMethods()[0]));
		assertTrue(methods, methods.contains(" learn()"));
		assertEquals("getReferenceTypes: Animal Pet", names(ReferenceEngine.getReferenceTypes(type("Dog"))));
		// birthday's only field reference is age.
		assertEquals("getReferenceFields: age", names(ReferenceEngine.getReferenceFields(type("Animal").getMethod("birthday", new String[0]))));
	}
}
