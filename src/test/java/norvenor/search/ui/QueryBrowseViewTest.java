/*
 * Tests the query browse view by driving its tree, context menu and dialogs as a user would.
 * Before each test the page closes every editor, opens the view and runs a three-step query path,
 * so each test starts from the tree that path yields. row walks that tree by display names and
 * menu fires a named context-menu item on a row. Dialogs are answered through answerNextDialog,
 * armed before the call that opens them; the returned array holds the dialog's title afterwards.
 * The pointcut test writes the sample's aspect file and deletes it at its end.
 */
package norvenor.search.ui;

import static norvenor.tests.TestUtil.*;
import static org.junit.Assert.*;

import norvenor.aspect.AspectMember;
import norvenor.aspect.file.AspectRecFile;
import norvenor.aspect.member.pointcut.line.LinePointcut;
import norvenor.tests.TestApplication;
import norvenor.ui.editor.NorvenorEditor;
import norvenor.ui.widget.tree.TreeUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Before;
import org.junit.Test;

public class QueryBrowseViewTest {
	IWorkbenchPage page;
	QueryBrowseView view;
	QueryBrowseViewer viewer;

	@Before
	public void openView() throws Exception {
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Unsaved changes are discarded without a prompt, so no test starts with an editor open;
		// the double-click and pointcut tests depend on which editors are open.
		page.closeAllEditors(false);
		view = (QueryBrowseView) page.showView(QueryBrowseView.ID);
		viewer = view.getViewer();
		// The tests below rely on this tree: a getPackages row on top, the sample match under it,
		// Dog in sample's first query and learn() in Dog's first query.
		view.runQuery("getPackages(sample)>getClasses(Dog)>getMethods(learn)");
	}

	/**
	 * Starts at the viewer input and, for each name, takes the first query of the current element
	 * and the match with that display name. For example, row("sample", "Dog") goes input, query 0,
	 * match "sample", query 0, match "Dog". With no names it returns the input; an absent name
	 * fails through match's AssertionError.
	 */
	SearchElement row(String... names) {
		SearchElement se = (SearchElement) viewer.getInput();
		for (String name : names) {
			se = match(se.getQueries()[0], name);
		}
		return se;
	}

	void menu(Object row, String action) {
		viewer.setSelection(new StructuredSelection(row));
		Menu menu = viewer.getControl().getMenu();
		// Fires SWT.Show programmatically so that menu listeners which run on show see the
		// selection set above before the items are read.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (action.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// Reached only when no item's text equals the action exactly.
		fail(action + " not in the menu");
	}

	@Test
	public void queryPathShowsTheExpandedResultTree() {
		assertEquals("getPackages", viewer.getTree().getItem(0).getText());
		assertTrue(viewer.getExpandedState(row("sample", "Dog").getQueries()[0]));
		assertNotNull(viewer.testFindItem(row("sample", "Dog", "learn()")));
	}

	@Test
	public void malformedPathIsReportedAndKeepsTheTree() {
		Object before = viewer.getInput();
		// Armed before the call because a modal dialog keeps runQuery from returning until the
		// dialog closes.
		String[] title = answerNextDialog(shell -> shell.close());
		// The closing parenthesis of getClasses is missing.
		view.runQuery("getPackages(sample)>getClasses(Dog");
		assertEquals("Query", title[0]);
		// assertSame requires the very same input object, so the view must not have replaced its
		// tree.
		assertSame(before, viewer.getInput());
	}

	@Test
	public void menuRunsQueryOnTheRowAndRemovesQueryRows() {
		SearchElement pack = row("sample");
		menu(pack, "getInterfaces");
		// Index 1, because the getClasses query from the setup query path stays at index 0.
		QueryElement added = pack.getQueries()[1];
		assertNotNull(match(added, "Pet"));
		assertTrue(viewer.getExpandedState(added));
		menu(added, "remove query");
		assertEquals(1, pack.getQueries().length);
		assertNull(viewer.testFindItem(added));
	}

	@Test
	public void doubleClickOpensAndRevealsTheElement() {
		viewer.setSelection(new StructuredSelection(row("sample", "Dog", "learn()")));
		// DefaultSelection is the SWT event a tree sends on a double-click or Enter.
		viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
		ITextEditor editor = (ITextEditor) page.getActiveEditor();
		assertEquals(source("Dog"), editor.getEditorInput().getAdapter(IFile.class));
		assertEquals("learn", ((ITextSelection) editor.getSelectionProvider().getSelection()).getText());
	}

	/**
	 * Searches depth-first in child order and returns the first match, or null if there is none. A
	 * non-null text is compared through Button.getText, so text is only passed here together with
	 * kind Button.
	 */
	static <T> T find(Composite parent, Class<T> kind, String text) {
		for (Control c : parent.getChildren()) {
			if (kind.isInstance(c) && (text == null || text.equals(((Button) c).getText()))) {
				return kind.cast(c);
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, kind, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Checks all lines of the method in the pointcut dialog, gives the advice and presses OK. */
	static String[] answerPointcut(String advice) {
		return answerNextDialog(shell -> {
			TreeUtil.checkChild(find(shell, Tree.class, null).getItem(0), true);
			find(shell, Text.class, null).setText(advice);
			find(shell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
		});
	}

	@Test
	public void pointcutGoesToTheAspectFileElseToTheOpenEditor() throws Exception {
		SearchElement learn = row("sample", "Dog", "learn()");
		String[] title = answerPointcut("a();");
		menu(learn, "pointcut");
		assertEquals("pointcut", title[0]);
		AspectMember[] members = AspectRecFile.load(TestApplication.sample).getAspectMembers();
		assertEquals(3, members.length);
		LinePointcut first = (LinePointcut) members[0].getPointcut();
		assertEquals("/sample/src/sample/Dog.java", first.getFilePath());
		assertEquals(15, first.getLineNum());
		assertEquals("a();", members[0].getAdvice());

		NorvenorEditor editor = (NorvenorEditor) IDE.openEditor(page, source("Dog"), "norvenor.ui.editor.NorvenorEditor");
		// Brings the view back to the front after the editor took focus, so the menu acts from the
		// view.
		page.activate(view);
		answerPointcut("System.gc();");
		menu(learn, "pointcut");
		members = AspectRecFile.load(TestApplication.sample).getAspectMembers();
		// The second run still leaves three members, now carrying the new advice, and Dog.java
		// carries three member markers.
		assertEquals(3, members.length);
		assertEquals("System.gc();", members[0].getAdvice());
		assertEquals(3, source("Dog").findMarkers("norvenor.memberMarker", false, IResource.DEPTH_ZERO).length);
		page.closeEditor(editor, false);
		// Deletes the aspect file so that later tests start without it.
		TestApplication.sample.getFile(AspectRecFile.FILE_NAME).delete(true, null);
	}
}
