/*
 * Holds one query's result: the query text, its hits wrapped as SearchElements that point back to
 * this query, and the SearchElement the query hangs under.
 */
package norvenor.search.ui;

import java.util.Arrays;

import org.eclipse.jdt.core.IJavaElement;

public class QueryElement {
	protected SearchElement targetElement;
	protected String queryString;
	protected SearchElement[] matches;
	
	public QueryElement(String queryString, IJavaElement[] els){
		// Sorts the caller's array in place, so matches keep comparator order.
		Arrays.sort(els, new JavaElementComparator());
		SearchElement[] tmp = new SearchElement[els.length];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = new SearchElement(this, els[i]);
		}

		this.queryString = queryString;
		this.matches = tmp;
	}
	
	public String getQueryString(){
		return queryString;
	}
	
	public SearchElement[] getMatches() {
		return matches;
	}
	
	public SearchElement getTargetElement(){
		return targetElement;
	}
	
	@Override
	public String toString() {
		return queryString;
	}
	
	protected void setTargetElement( SearchElement element ){
		this.targetElement = element;
	}
}
