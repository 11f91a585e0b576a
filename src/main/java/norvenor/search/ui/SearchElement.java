/*
 * One node of the query result tree: wraps a Java element, remembers the query whose match it is
 * (null for the project at the root) and keeps the queries run on it, in the order they were
 * added.
 */
package norvenor.search.ui;

import norvenor.search.engine.parser.Query;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;

public class SearchElement {
	protected QueryElement parentQuery;
	protected IJavaElement element;
	protected List queries = new ArrayList();

	public SearchElement(QueryElement parentQuery, IJavaElement element) {
		this.parentQuery = parentQuery;
		this.element = element;
	}

	public IJavaElement getJavaElement() {
		return element;
	}

	public QueryElement getParentQuery() {
		return parentQuery;
	}

	/**
	 * Appends the query and makes this element its target, so the query row hangs under it.
	 */
	public void addQuery(QueryElement q) {
		queries.add(q);
		q.setTargetElement(this);
	}

	public void removeQuery(QueryElement q) {
		queries.remove(q);
	}

	public QueryElement[] getQueries() {
		QueryElement[] tmp = new QueryElement[queries.size()];
		queries.toArray(tmp);
		return tmp;
	}

	@Override
	public String toString() {
		if (element == null) {
			return "";
		}
		return Query.toStringFromJavaElement(element);
	}
}
