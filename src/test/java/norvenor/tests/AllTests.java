/*
 * Test helper: the tests that the test application runs inside Eclipse.
 */
package norvenor.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ norvenor.search.engine.parser.QueryTest.class, norvenor.search.engine.EngineTest.class,
		norvenor.search.ui.QueryBrowseViewTest.class, norvenor.weaver.DebugCodeWeaverTest.class,
		norvenor.aspect.member.pointcut.line.AvailableLineSearcherTest.class,
		norvenor.aspect.pattern.PatternTest.class })
public class AllTests {
}
