/*
 * Parses query paths and runs them on the sample project. Each query in a path runs on the matches
 * of the one before it, so the result tree alternates between queries and matched elements.
 */
package norvenor.search.engine.parser;

import static norvenor.tests.TestUtil.match;
import static org.junit.Assert.*;

import norvenor.search.ui.QueryElement;
import norvenor.search.ui.SearchElement;
import norvenor.tests.TestApplication;

import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class QueryTest {
	@Test
	public void pathRunsEachQueryOnTheMatchOfThePreviousOne() throws Exception {
		Query[] q = new QueryParser("getPackages(sample) > getClasses(Dog) > getMethods(learn)").parse();
		SearchElement top = Query.executeToLevelQuery(JavaCore.create(TestApplication.sample), q);
		// From the root: first query getPackages, its match "sample", then that match's first
		// query getClasses and its match "Dog".
		SearchElement dog = match(match(top.getQueries()[0], "sample").getQueries()[0], "Dog");
		QueryElement methods = dog.getQueries()[0];
		assertEquals("getMethods", methods.getQueryString());
		assertEquals(2, methods.getMatches().length);
		// Each step becomes a line starting with ">", and the method is shown with its parameter
		// list.
		assertEquals(">getPackages(sample)\n>getClasses(Dog)\n>getMethods(learn())\n",
				Query.getQueryPathString(match(methods, "learn()")));
	}

	@Test
	public void pathWithoutBracketsIsOnePackageQueryAndUnclosedBracketIsRejected() throws Exception {
		// A bare name with no brackets parses as one getPackages query.
		Query[] q = new QueryParser("sample").parse();
		assertEquals("Query: getPackages sample", q[0].toString());
		try {
			// A missing ")" must throw QueryParseException; fail() is reached if parsing succeeds.
			new QueryParser("getPackages(sample").parse();
			fail();
		} catch (QueryParseException e) {
		}
	}
}
