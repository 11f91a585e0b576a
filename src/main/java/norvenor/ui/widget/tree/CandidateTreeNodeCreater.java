/*
 * Lets the user pick line pointcuts in a type or method. makePointcut builds a tree with one node
 * per method and, below it, one node per line where Javassist can really insert code, shows it in
 * a modal checkbox-tree dialog with an advice text field, and turns the checked lines into aspect
 * members. methodToString gives a method's name with its simple parameter type names.
 */
package norvenor.ui.widget.tree;

import norvenor.aspect.AspectMember;
import norvenor.aspect.member.pointcut.line.AvailableLineSearcher;
import norvenor.aspect.member.pointcut.line.LineAroundInfo;
import norvenor.aspect.member.pointcut.line.LinePointcut;
import norvenor.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CandidateTreeNodeCreater {
	/**
	 * "speak()" or "feed(int, String)"; a constructor gives its type name the same way.
	 */
	public static String methodToString(IMethod m) throws JavaModelException {
		StringBuffer sb = new StringBuffer(m.getElementName());
		sb.append('(');
		String[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(Signature.getSignatureSimpleName(params[i]));
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Shows the pointcut dialog for a type (all its methods) or a method. Returns the members for
	 * the checked lines, or an empty array on cancel or when there is nothing to choose from.
	 */
	public static AspectMember[] makePointcut(IMember member, Shell shell) {
		try {
			IMethod[] methods;
			if (member instanceof IType) {
				methods = ((IType) member).getMethods();
			} else if (member instanceof IMethod) {
				methods = new IMethod[] { (IMethod) member };
			} else {
				return new AspectMember[0];
			}

			ICompilationUnit cu = member.getCompilationUnit();
			if (cu == null) {
				return new AspectMember[0];
			}
			IResource res = cu.getResource();
			if (!(res instanceof IFile)) {
				return new AspectMember[0];
			}
			IFile file = (IFile) res;
			IDocument doc = new Document(cu.getSource());

			TreeNode[] roots = makeNodes(methods, file, doc);

			PointcutDialog dialog = new PointcutDialog(shell, roots);
			if (dialog.open() != Dialog.OK) {
				return new AspectMember[0];
			}

			List members = new ArrayList();
			List lines = dialog.getCheckedLines();
			for (Iterator it = lines.iterator(); it.hasNext();) {
				LineCandidate c = (LineCandidate) it.next();
				LinePointcut pointcut = new LinePointcut(file.getFullPath().toString(), c.line);
				pointcut.setAroundInfo(new LineAroundInfo(c.methodName, c.text, c.preText));
				members.add(new AspectMember(pointcut, dialog.getAdvice()));
			}
			AspectMember[] tmp = new AspectMember[members.size()];
			members.toArray(tmp);
			return tmp;
		} catch (JavaModelException e) {
			Logger.log(e);
		}
		return new AspectMember[0];
	}

	private static TreeNode[] makeNodes(IMethod[] methods, IFile file, IDocument doc) throws JavaModelException {
		List roots = new ArrayList();
		for (int i = 0; i < methods.length; i++) {
			IMethod m = methods[i];
			TreeNode node = new TreeNode(methodToString(m), m);

			Set realLines = new TreeSet();
			ISourceRange range = m.getSourceRange();
			if (range != null && range.getOffset() >= 0 && range.getLength() > 0) {
				try {
					int start = doc.getLineOfOffset(range.getOffset()) + 1;
					int end = doc.getLineOfOffset(range.getOffset() + range.getLength() - 1) + 1;
					for (int line = start; line <= end; line++) {
						int real = AvailableLineSearcher.lineNumToRealNum(file, line);
						if (real > 0) {
							realLines.add(Integer.valueOf(real));
						}
					}
				} catch (BadLocationException e) {
					Logger.log(e);
				}
			}

			for (Iterator it = realLines.iterator(); it.hasNext();) {
				int line = ((Integer) it.next()).intValue();
				LineCandidate c = new LineCandidate(line, m.getElementName(), lineText(doc, line),
						lineText(doc, line - 1));
				node.addChild(new TreeNode("line " + line + ": " + c.text, c));
			}
			roots.add(node);
		}
		TreeNode[] tmp = new TreeNode[roots.size()];
		roots.toArray(tmp);
		return tmp;
	}

	/**
	 * The trimmed text of a 1-based line, or "" when the line does not exist.
	 */
	private static String lineText(IDocument doc, int line) {
		if (line < 1 || line > doc.getNumberOfLines()) {
			return "";
		}
		try {
			IRegion region = doc.getLineInformation(line - 1);
			return doc.get(region.getOffset(), region.getLength()).trim();
		} catch (BadLocationException e) {
			return "";
		}
	}

	private static class LineCandidate {
		final int line;
		final String methodName;
		final String text;
		final String preText;

		LineCandidate(int line, String methodName, String text, String preText) {
			this.line = line;
			this.methodName = methodName;
			this.text = text;
			this.preText = preText;
		}
	}

	/**
	 * The checkbox tree and the advice field. The checked lines and the advice are read in
	 * okPressed, before the widgets are disposed.
	 */
	private static class PointcutDialog extends Dialog {
		private final TreeNode[] roots;
		private Text adviceText;
		private String advice = "";
		private List checkedLines = new ArrayList();

		PointcutDialog(Shell parent, TreeNode[] roots) {
			super(parent);
			this.roots = roots;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("pointcut");
		}

		protected boolean isResizable() {
			return true;
		}

		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(1, false));

			Tree tree = new Tree(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.widthHint = 500;
			gd.heightHint = 300;
			tree.setLayoutData(gd);
			for (int i = 0; i < roots.length; i++) {
				TreeItem item = new TreeItem(tree, SWT.NONE);
				fill(item, roots[i]);
				item.setExpanded(true);
			}
			tree.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (e.detail == SWT.CHECK && e.item instanceof TreeItem) {
						TreeItem item = (TreeItem) e.item;
						TreeUtil.checkChild(item, item.getChecked());
					}
				}
			});

			Label label = new Label(area, SWT.NONE);
			label.setText("advice code");
			adviceText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			GridData td = new GridData(GridData.FILL_HORIZONTAL);
			td.heightHint = 60;
			adviceText.setLayoutData(td);
			adviceText.setText("");

			return area;
		}

		private void fill(TreeItem item, TreeNode node) {
			item.setText(node.getText());
			item.setData(node);
			node.item = item;
			List children = node.getChildrenList();
			for (Iterator it = children.iterator(); it.hasNext();) {
				TreeNode child = (TreeNode) it.next();
				fill(new TreeItem(item, SWT.NONE), child);
			}
		}

		protected void okPressed() {
			advice = adviceText.getText();
			checkedLines = new ArrayList();
			TreeNode[] checked = TreeUtil.getCheckButtomNode(roots);
			for (int i = 0; i < checked.length; i++) {
				// A method without available lines is a leaf too; only line nodes count.
				if (checked[i].getData() instanceof LineCandidate) {
					checkedLines.add(checked[i].getData());
				}
			}
			super.okPressed();
		}

		String getAdvice() {
			return advice;
		}

		List getCheckedLines() {
			return checkedLines;
		}
	}
}
