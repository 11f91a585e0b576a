package norvenor.search.engine.parser;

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
		QueryElement methods = top.getQueries()[0].getMatches()[0].getQueries()[0].getMatches()[0].getQueries()[0];
		assertEquals("getMethods", methods.getQueryString());
		assertEquals(2, methods.getMatches().length);
	}
}
