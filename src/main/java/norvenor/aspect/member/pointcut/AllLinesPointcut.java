/*
 * Gives the source lines of a behavior, read from its line number table.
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
		for (int i = 0; i < attr.tableLength(); i++) {
			lines.add(Integer.valueOf(attr.lineNumber(i)));
		}
		return lines;
	}
}
