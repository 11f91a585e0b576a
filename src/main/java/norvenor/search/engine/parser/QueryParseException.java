/*
 * Thrown by QueryParser when a query path cannot be read, for example a segment with an opening
 * bracket but no closing one.
 */
package norvenor.search.engine.parser;

public class QueryParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public QueryParseException(String message) {
		super(message);
	}
}
