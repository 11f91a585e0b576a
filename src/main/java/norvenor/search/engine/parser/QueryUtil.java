/*
 * String helpers for the query parser: removeExtraChar strips the white space a user may type
 * into a query path (spaces, tabs, CR and LF), so that "getTypes( Animal )" and "getTypes(Animal)"
 * read the same and JDT element strings can be compared with typed arguments.
 */
package norvenor.search.engine.parser;

public class QueryUtil {

	/**
	 * Returns the string without spaces, tabs, carriage returns and line feeds; null gives "".
	 */
	public static String removeExtraChar(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				continue;
			}
			buf.append(c);
		}
		return buf.toString();
	}
}
