/*
 * Saves the editor before a weave action, and refuses with a dialog when the editor has unsaved
 * changes. It returns false only in that refusal case. Otherwise it returns true, even after a
 * logged failure.
 */
package norvenor.weaver;

import norvenor.debug.Logger;
import norvenor.ui.editor.NorvenorEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class FileCompiler {
	public static boolean compile(NorvenorEditor editor, IProgressMonitor monitor) {
		try {
			boolean changedAfterLastSave = editor.isDirty();
			if (changedAfterLastSave) {

				String message = "action execute after save: [" + editor.getFile().getName() + "]";
				// The dialog's answer is ignored; the action is refused either way.
				MessageDialog.openConfirm(editor.getSite().getShell(), "confirm", message);

				return false;
			}

			IDocumentProvider dprovider = editor.getDocumentProvider();
			IDocument doc = dprovider.getDocument(editor.getEditorInput());
			// An empty insert at the end leaves the text unchanged before the save.
			doc.replace(doc.getLength(), 0, "");

			editor.doSave(monitor);

			return true;

		} catch (Exception e) {
			Logger.log(e);
		}

		return true;
	}
}
