/*
 * Helpers for a checkbox tree. One sets a check state on an SWT item and on every item below it.
 * The other walks TreeNode trees depth first and collects the checked leaf nodes in input order.
 */
package norvenor.ui.widget.tree;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public class TreeUtil {
	/**
	 * Sets the item itself first, then recurses into each child.
	 */
	public static void checkChild(TreeItem item, boolean check) {
		item.setChecked(check);

		TreeItem[] child = item.getItems();
		for (int i = 0; i < child.length; i++) {
			checkChild(child[i], check);
		}
	}

	public static TreeNode[] getCheckButtomNode(TreeNode[] node) {
		final List list = new LinkedList();

		for (int i = 0; i < node.length; i++) {
			list.addAll(getCheckButtomNode(node[i]));
		}

		TreeNode[] tmp = new TreeNode[list.size()];
		list.toArray(tmp);
		return tmp;
	}

	private static List getCheckButtomNode(TreeNode node) {
		final List children = node.getChildrenList();
		final List list = new LinkedList();

		// Only leaves are tested. A node with children contributes just the checked leaves below
		// it, and its own check state is ignored.
		if ((children != null) && (children.size() > 0)) {
			TreeNode child;
			Iterator it = children.iterator();
			while (it.hasNext()) {
				child = (TreeNode) it.next();
				List grandc = getCheckButtomNode(child);
				list.addAll(grandc);
			}

			return list;
		}

		if (node.item.getChecked()) {
			list.add(node);
		}

		return list;
	}

}
