/*
 * Test helper: the tests that the test application runs inside Eclipse.
 */
package norvenor.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ norvenor.search.engine.parser.QueryTest.class })
public class AllTests {
}
