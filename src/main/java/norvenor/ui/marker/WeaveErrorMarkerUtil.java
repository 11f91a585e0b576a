/*
 * Weave-error markers show the lines of a source file where weaving failed. deleteAll removes
 * them from a file and addAll adds one error marker per weave error log.
 */
package norvenor.ui.marker;

import norvenor.aspect.weaver.WeaveErrorLog;
import norvenor.debug.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class WeaveErrorMarkerUtil {
	public static final String MARKER_TYPE = "norvenor.weaveErrorMarker";

	/**
	 * Removes only this marker type, on the file itself, outside any workspace runnable. A null or
	 * missing file is ignored, and a CoreException is logged.
	 */
	public static void deleteAll(IFile file) {
		if (file == null || !file.exists()) {
			return;
		}
		try {
			file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			Logger.log(e);
		}
	}

	/**
	 * Existing error markers are not deleted first, so adding the same logs twice gives duplicate
	 * markers; callers wanting a fresh set call deleteAll before this. Null or empty logs return
	 * early.
	 */
	public static void addAll(final IFile file, final WeaveErrorLog[] logs) {
		if (file == null || !file.exists() || logs == null || logs.length == 0) {
			return;
		}
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				for (int i = 0; i < logs.length; i++) {
					WeaveErrorLog log = logs[i];
					IMarker marker = file.createMarker(MARKER_TYPE);
					marker.setAttribute(IMarker.LINE_NUMBER, log.getLine());
					// String.valueOf turns a null message into the text "null", so the attribute
					// is never null.
					marker.setAttribute(IMarker.MESSAGE, String.valueOf(log.getMessage()));
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				}
			}
		};
		try {
			// The file is the scheduling rule, so all markers are added in one operation. Errors
			// are logged, not thrown.
			ResourcesPlugin.getWorkspace().run(runnable, file, IResource.NONE, null);
		} catch (CoreException e) {
			Logger.log(e);
		}
	}
}
