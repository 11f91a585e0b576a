/*
 * Tree content for QueryBrowseViewer. The input is the root SearchElement returned by
 * Query.executeToLevelQuery, and its queries form the top rows. A SearchElement's children are
 * the queries run on it and a QueryElement's children are its matches, so the tree alternates
 * between Java elements and queries.
 */
package norvenor.search.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY = new Object[0];

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof SearchElement) {
			return ((SearchElement) inputElement).getQueries();
		}
		if (inputElement instanceof QueryElement) {
			return ((QueryElement) inputElement).getMatches();
		}
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		return EMPTY;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof SearchElement) {
			return ((SearchElement) parentElement).getQueries();
		}
		if (parentElement instanceof QueryElement) {
			return ((QueryElement) parentElement).getMatches();
		}
		return EMPTY;
	}

	public Object getParent(Object element) {
		if (element instanceof SearchElement) {
			return ((SearchElement) element).getParentQuery();
		}
		if (element instanceof QueryElement) {
			return ((QueryElement) element).getTargetElement();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
