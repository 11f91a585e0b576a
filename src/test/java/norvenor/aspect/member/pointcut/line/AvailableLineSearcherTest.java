/*
 * Checks how AvailableLineSearcher maps a source line of the sample Dog class to a line that can
 * take inserted code.
 */
package norvenor.aspect.member.pointcut.line;

import static norvenor.tests.TestUtil.source;
import static org.junit.Assert.*;

import org.junit.Test;

public class AvailableLineSearcherTest {
	@Test
	public void lineWithoutCodeMapsToTheNextLineWithCodeInItsMethod() {
		assertEquals(15, AvailableLineSearcher.lineNumToRealNum(source("Dog"), 15));
		assertEquals(17, AvailableLineSearcher.lineNumToRealNum(source("Dog"), 16));
		assertEquals("learn", AvailableLineSearcher.getBehavior(source("Dog"), 16).getName());
	}

	@Test
	public void lineOutsideEveryMethodHasNoRealLine() {
		assertEquals(-1, AvailableLineSearcher.lineNumToRealNum(source("Dog"), 4));
	}
}
