/*
 * Answers reference queries for a type or a method: the declarations of the types, methods and
 * fields that the element's code refers to, found with the JDT SearchEngine. Each distinct matched
 * Java element is collected once into a QueryElement labelled with the query name; a failing
 * search is logged and yields a QueryElement labelled ": query failed" with no elements.
 */
package norvenor.search.engine;

import norvenor.debug.Logger;
import norvenor.search.ui.QueryElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;

public class ReferenceEngine {

	private static final int TYPES = 0;
	private static final int METHODS = 1;
	private static final int FIELDS = 2;

	public static QueryElement getReferenceTypes(IType type) {
		return query("getReferenceTypes", type, TYPES);
	}

	public static QueryElement getReferenceMethods(IType type) {
		return query("getReferenceMethods", type, METHODS);
	}

	public static QueryElement getReferenceFields(IType type) {
		return query("getReferenceFields", type, FIELDS);
	}

	public static QueryElement getReferenceTypes(IMethod method) {
		return query("getReferenceTypes", method, TYPES);
	}

	public static QueryElement getReferenceMethods(IMethod method) {
		return query("getReferenceMethods", method, METHODS);
	}

	public static QueryElement getReferenceFields(IMethod method) {
		return query("getReferenceFields", method, FIELDS);
	}

	private static QueryElement query(String name, IJavaElement element, int kind) {
		try {
			IJavaElement[] found = search(element, kind);
			return new QueryElement(name, found);
		} catch (Exception e) {
			Logger.log(e);
			return new QueryElement(name + " : query failed", new IJavaElement[0]);
		}
	}

	/**
	 * Runs the declaration search of the given kind and keeps each matched Java element once,
	 * in the order the search reports them.
	 */
	private static IJavaElement[] search(IJavaElement element, int kind) throws JavaModelException {
		final List list = new ArrayList();
		SearchRequestor requestor = new SearchRequestor() {
			public void acceptSearchMatch(SearchMatch match) {
				Object el = match.getElement();
				if (el instanceof IJavaElement && !list.contains(el)) {
					list.add(el);
				}
			}
		};
		SearchEngine engine = new SearchEngine();
		NullProgressMonitor monitor = new NullProgressMonitor();
		if (kind == TYPES) {
			engine.searchDeclarationsOfReferencedTypes(element, requestor, monitor);
		} else if (kind == METHODS) {
			engine.searchDeclarationsOfSentMessages(element, requestor, monitor);
		} else {
			engine.searchDeclarationsOfAccessedFields(element, requestor, monitor);
		}
		IJavaElement[] tmp = new IJavaElement[list.size()];
		list.toArray(tmp);
		return tmp;
	}
}
