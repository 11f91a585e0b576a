/*
 * Orders Java elements by element name using case-sensitive String.compareTo; arguments that are
 * not IJavaElement fail the cast.
 */
package norvenor.search.ui;

import java.util.Comparator;

import org.eclipse.jdt.core.IJavaElement;

class JavaElementComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        IJavaElement l = ((IJavaElement)o1);
        IJavaElement r = ((IJavaElement)o2);
        return l.getElementName().compareTo(r.getElementName());
    }
}
