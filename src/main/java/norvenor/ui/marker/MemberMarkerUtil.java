/*
 * Member markers show where advice is woven in a source file. update replaces all member markers
 * of a file with one info marker per given advice point, in a single workspace operation.
 */
package norvenor.ui.marker;

import norvenor.debug.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Each instance is one advice point: the advice text and the line to mark. update reads these
 * fields directly.
 */
public class MemberMarkerUtil {
	/**
	 * update deletes only markers of exactly this type (subtypes excluded), so other markers on
	 * the file are kept.
	 */
	public static final String MARKER_TYPE = "norvenor.memberMarker";

	private String advice;
	private int line;

	public MemberMarkerUtil(String advice, int line) {
		this.advice = advice;
		this.line = line;
	}

	public String getAdvice() {
		return advice;
	}

	public int getLine() {
		return line;
	}

	/**
	 * A null or missing file is skipped. Passing null or an empty array, as unweaveAll does, just
	 * clears the file's member markers.
	 */
	public static void update(final IFile file, final MemberMarkerUtil[] markers) {
		if (file == null || !file.exists()) {
			return;
		}
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// Deleting before creating keeps repeated updates from piling up duplicate
				// markers. DEPTH_ZERO limits this to the file itself.
				file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
				if (markers == null) {
					return;
				}
				for (int i = 0; i < markers.length; i++) {
					MemberMarkerUtil m = markers[i];
					IMarker marker = file.createMarker(MARKER_TYPE);
					marker.setAttribute(IMarker.LINE_NUMBER, m.line);
					marker.setAttribute(IMarker.MESSAGE, "advice: " + m.advice);
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
				}
			}
		};
		try {
			// Using the file as the scheduling rule batches the delete and all creations into one
			// resource change. A failure is logged, not thrown, so callers get no signal.
			ResourcesPlugin.getWorkspace().run(runnable, file, IResource.NONE, null);
		} catch (CoreException e) {
			Logger.log(e);
		}
	}
}
