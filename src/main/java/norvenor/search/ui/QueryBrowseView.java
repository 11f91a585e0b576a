/*
 * The query browser view: a project chooser, a query path field and a Query button above a
 * QueryBrowseViewer. Running a query parses the path, walks it from the chosen Java project with
 * Query.executeToLevelQuery and shows the resulting tree fully expanded. A malformed path is
 * reported in an error dialog.
 */
package norvenor.search.ui;

import norvenor.debug.Logger;
import norvenor.search.engine.parser.Query;
import norvenor.search.engine.parser.QueryParseException;
import norvenor.search.engine.parser.QueryParser;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class QueryBrowseView extends ViewPart {
	public static final String ID = "norvenor.search.ui.QueryBrowseView";

	private Combo projectCombo;
	private Text queryText;
	private Button queryButton;
	private QueryBrowseViewer viewer;
	/** Projects in the order of the combo items. */
	private IJavaProject[] projects = new IJavaProject[0];

	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		projectCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		projectCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The project list is read again whenever the combo gets focus, so projects opened after
		// the view was created show up.
		projectCombo.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				refreshProjects();
			}
		});
		refreshProjects();

		queryText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		queryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		queryText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				runQuery(queryText.getText());
			}
		});

		queryButton = new Button(composite, SWT.PUSH);
		queryButton.setText("Query");
		queryButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		queryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runQuery(queryText.getText());
			}
		});

		viewer = new QueryBrowseViewer(composite);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
	}

	/**
	 * Fills the combo with the open Java projects of the workspace, keeping the selected project
	 * selected if it is still there.
	 */
	protected void refreshProjects() {
		if (projectCombo == null || projectCombo.isDisposed()) {
			return;
		}
		String selected = projectCombo.getText();
		IJavaProject[] all;
		try {
			all = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
		} catch (Exception e) {
			Logger.log(e);
			all = new IJavaProject[0];
		}
		java.util.List open = new java.util.ArrayList();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getProject().isOpen()) {
				open.add(all[i]);
			}
		}
		projects = new IJavaProject[open.size()];
		open.toArray(projects);
		String[] names = new String[projects.length];
		int index = projects.length > 0 ? 0 : -1;
		for (int i = 0; i < projects.length; i++) {
			names[i] = projects[i].getElementName();
			if (names[i].equals(selected)) {
				index = i;
			}
		}
		projectCombo.setItems(names);
		if (index >= 0) {
			projectCombo.select(index);
		}
		projectCombo.getParent().layout();
	}

	/**
	 * Returns the project selected in the combo, or null when there is none.
	 */
	protected IJavaProject getSelectedProject() {
		if (projectCombo == null || projectCombo.isDisposed()) {
			return null;
		}
		int index = projectCombo.getSelectionIndex();
		if (index < 0 || index >= projects.length) {
			return null;
		}
		return projects[index];
	}

	/**
	 * Runs the path on the project selected in the combo.
	 */
	public void runQuery(String path) {
		IJavaProject project = getSelectedProject();
		if (project == null) {
			MessageDialog.openError(getShell(), "Query", "no Java project selected");
			return;
		}
		runQuery(project, path);
	}

	/**
	 * Parses the path and walks it from the project; the viewer then shows the queries run from
	 * the project, fully expanded. A malformed path opens an error dialog and leaves the viewer as
	 * it was.
	 */
	public void runQuery(IJavaProject project, String path) {
		Query[] queries;
		try {
			queries = new QueryParser(path).parse();
		} catch (QueryParseException e) {
			MessageDialog.openError(getShell(), "Query", "malformed query: " + e.getMessage());
			return;
		}
		if (project == null) {
			MessageDialog.openError(getShell(), "Query", "no Java project selected");
			return;
		}
		SearchElement top = Query.executeToLevelQuery(project, queries);
		viewer.setInput(top);
		viewer.expandAll();
	}

	public QueryBrowseViewer getViewer() {
		return viewer;
	}

	private Shell getShell() {
		if (queryText != null && !queryText.isDisposed()) {
			return queryText.getShell();
		}
		return getSite().getShell();
	}

	@Override
	public void setFocus() {
		if (queryText != null && !queryText.isDisposed()) {
			queryText.setFocus();
		}
	}
}
