/*
 * A node of a checkbox tree: a label, a data object and child nodes. item is the SWT item the
 * node is shown by, set when the tree widget is built.
 */
package norvenor.ui.widget.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public class TreeNode {
	public TreeItem item;

	private String text;
	private Object data;
	private TreeNode parent;
	private final List children = new ArrayList();

	public TreeNode(Object data) {
		this(String.valueOf(data), data);
	}

	public TreeNode(String text, Object data) {
		this.text = text;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TreeNode getParent() {
		return parent;
	}

	public List getChildrenList() {
		return children;
	}

	public TreeNode[] getChildren() {
		TreeNode[] tmp = new TreeNode[children.size()];
		children.toArray(tmp);
		return tmp;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void addChild(TreeNode child) {
		child.parent = this;
		children.add(child);
	}

	public String toString() {
		return text;
	}
}
