/*
 * Writes failures into the Eclipse error log of the plug-in. setStartTime marks the start of a
 * weave run, and each entry logged after it tells how long into the run it came.
 */
package norvenor.debug;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class Logger {
	private static long startTime = -1;

	public static void setStartTime() {
		startTime = System.currentTimeMillis();
	}

	public static void log(Throwable e) {
		String message = String.valueOf(e.getMessage());
		if (startTime >= 0) {
			message += " (" + (System.currentTimeMillis() - startTime) + " ms after weave start)";
		}
		ILog log = Platform.getLog(Logger.class);
		log.log(new Status(IStatus.ERROR, "norvenor", message, e));
	}
}
