/*
 * The Norvenor editor: a text editor for Java source files with Java syntax coloring and four
 * context menu actions, Weave, Weave all, Unweave all and Marking. Each action saves the file
 * first (FileCompiler), runs the weaver under a progress dialog in the UI thread and returns the
 * weaver's error text; the menu actions show that text in an error dialog. oldEditor holds the
 * last opened Norvenor editor.
 */
package norvenor.ui.editor;

import norvenor.aspect.Aspect;
import norvenor.aspect.AspectMember;
import norvenor.aspect.file.AspectRecFile;
import norvenor.debug.Logger;
import norvenor.ui.marker.MemberMarkerUtil;
import norvenor.ui.marker.WeaveErrorMarkerUtil;
import norvenor.weaver.DebugCodeWeaver;
import norvenor.weaver.FileCompiler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.IJavaPartitions;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

public class NorvenorEditor extends TextEditor {
	public static final String MENU_GROUP = "norvenor";

	/**
	 * The last Norvenor editor opened; cleared when that editor is disposed.
	 */
	public static NorvenorEditor oldEditor;

	private Action weaveAction;
	private Action weaveAllAction;
	private Action unweaveAllAction;
	private Action markingAction;

	protected void initializeEditor() {
		super.initializeEditor();
		IPreferenceStore store = new ChainedPreferenceStore(new IPreferenceStore[] {
				PreferenceConstants.getPreferenceStore(), EditorsUI.getPreferenceStore() });
		setPreferenceStore(store);
		// The Java partitioning is set up on .java documents by JDT's file buffer setup
		// participant. The reconciler is left out, since it expects a JDT Java editor.
		setSourceViewerConfiguration(new JavaSourceViewerConfiguration(JavaUI.getColorManager(), store, this,
				IJavaPartitions.JAVA_PARTITIONING) {
			public IReconciler getReconciler(ISourceViewer sourceViewer) {
				return null;
			}
		});
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		oldEditor = this;
	}

	public void dispose() {
		if (oldEditor == this) {
			oldEditor = null;
		}
		super.dispose();
	}

	/**
	 * The edited .java file, or null when the input is not a workspace file.
	 */
	public IFile getFile() {
		IEditorInput input = getEditorInput();
		if (input instanceof IFileEditorInput) {
			return ((IFileEditorInput) input).getFile();
		}
		if (input != null) {
			return (IFile) input.getAdapter(IFile.class);
		}
		return null;
	}

	public Aspect getMemberAspect() {
		return AspectRecFile.load(getFile().getProject());
	}

	/**
	 * Replaces the members in the project's aspect, saves it and refreshes the markers.
	 */
	public void replaceAspectMember(AspectMember[] members) {
		Aspect aspect = getMemberAspect();
		for (int i = 0; i < members.length; i++) {
			aspect.replaceAspectMember(members[i]);
		}
		AspectRecFile.save(aspect, getFile().getProject());

		marking();
	}

	protected void createActions() {
		super.createActions();

		weaveAction = new Action("Weave") {
			public void run() {
				showErrors(weave());
			}
		};
		weaveAllAction = new Action("Weave all") {
			public void run() {
				showErrors(weaveAll());
			}
		};
		unweaveAllAction = new Action("Unweave all") {
			public void run() {
				showErrors(unweaveAll());
			}
		};
		markingAction = new Action("Marking") {
			public void run() {
				showErrors(marking());
			}
		};
	}

	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		menu.add(new Separator(MENU_GROUP));
		menu.appendToGroup(MENU_GROUP, weaveAction);
		menu.appendToGroup(MENU_GROUP, weaveAllAction);
		menu.appendToGroup(MENU_GROUP, unweaveAllAction);
		menu.appendToGroup(MENU_GROUP, markingAction);
	}

	private void showErrors(String errors) {
		if (errors != null && errors.length() > 0) {
			MessageDialog.openError(getSite().getShell(), "norvenor", errors);
		}
	}

	/**
	 * Builds the saved file, then weaves its classes, so the automatic build that the save scheduled
	 * finds nothing left to compile. Returns the error text, empty when there is none.
	 */
	public String weave() {
		return perform(monitor -> {
			getFile().getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
			return DebugCodeWeaver.weaveOne(this, monitor, true);
		});
	}

	/**
	 * Builds and weaves every class of the project. Returns the error text, empty when there is none.
	 */
	public String weaveAll() {
		return perform(monitor -> DebugCodeWeaver.weaveAll(this, monitor));
	}

	/**
	 * Rebuilds the project and clears this file's member and weave-error markers.
	 */
	public String unweaveAll() {
		return perform(monitor -> {
			try {
				DebugCodeWeaver.unweaveAll(this, monitor);
			} finally {
				MemberMarkerUtil.update(getFile(), new MemberMarkerUtil[0]);
				WeaveErrorMarkerUtil.deleteAll(getFile());
			}
			return "";
		});
	}

	/**
	 * Refreshes the markers of this file without weaving.
	 */
	public String marking() {
		return perform(monitor -> {
			DebugCodeWeaver.marking(this, monitor);
			return "";
		});
	}

	/** One weave step, giving its error text. */
	interface Step {
		String run(IProgressMonitor monitor) throws Exception;
	}

	/**
	 * Saves through FileCompiler, which refuses while the editor is dirty, then runs the step in the
	 * UI thread (markers and resources are touched) with a cancelable progress dialog. A failure is
	 * logged and its message returned.
	 */
	private String perform(Step step) {
		if (!FileCompiler.compile(this, null)) {
			return "";
		}
		final String[] result = { "" };
		try {
			new ProgressMonitorDialog(getSite().getShell()).run(false, true, monitor -> {
				try {
					result[0] = step.run(monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException() != null ? e.getTargetException() : e;
			Logger.log(t);
			result[0] = "can not run: " + t;
		} catch (InterruptedException e) {
			// canceled
		}
		return result[0];
	}
}
