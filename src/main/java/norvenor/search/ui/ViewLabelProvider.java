/*
 * Labels for QueryBrowseViewer rows. A query row shows its query string with a folder icon; a
 * Java element row shows the element as Query renders it (methods with their signature, the
 * default package as "(default package)") with the JDT icon for the element.
 */
package norvenor.search.ui;

import norvenor.search.engine.parser.Query;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ViewLabelProvider extends LabelProvider {
	private JavaElementLabelProvider javaLabels = new JavaElementLabelProvider();

	@Override
	public String getText(Object obj) {
		if (obj instanceof QueryElement) {
			return ((QueryElement) obj).getQueryString();
		}
		if (obj instanceof SearchElement) {
			IJavaElement el = ((SearchElement) obj).getJavaElement();
			if (el == null) {
				return "";
			}
			if (el instanceof IPackageFragment && el.getElementName().length() == 0) {
				return "(default package)";
			}
			return Query.toStringFromJavaElement(el);
		}
		return String.valueOf(obj);
	}

	@Override
	public Image getImage(Object obj) {
		if (obj instanceof SearchElement) {
			IJavaElement el = ((SearchElement) obj).getJavaElement();
			if (el == null) {
				return null;
			}
			return javaLabels.getImage(el);
		}
		if (obj instanceof QueryElement) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		return null;
	}

	@Override
	public void dispose() {
		javaLabels.dispose();
		super.dispose();
	}
}
