/*
 * Gives every source line that a behavior spans, from the first to the last line of its line
 * number table, so lines without code of their own (comments, blank lines) belong to it too.
 */
package norvenor.aspect.member.pointcut;

import java.util.HashSet;
import java.util.Set;

import javassist.CtBehavior;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.LineNumberAttribute;

public class AllLinesPointcut {
	public static Set getAllLineNumbersSet(CtBehavior b) {
		Set lines = new HashSet();
		CodeAttribute code = b.getMethodInfo().getCodeAttribute();
		if (code == null) {
			return lines;
		}
		LineNumberAttribute attr = (LineNumberAttribute) code.getAttribute(LineNumberAttribute.tag);
		if (attr == null) {
			return lines;
		}
		int first = Integer.MAX_VALUE;
		int last = -1;
		for (int i = 0; i < attr.tableLength(); i++) {
			first = Math.min(first, attr.lineNumber(i));
			last = Math.max(last, attr.lineNumber(i));
		}
		for (int line = first; line <= last; line++) {
			lines.add(Integer.valueOf(line));
		}
		return lines;
	}
}
