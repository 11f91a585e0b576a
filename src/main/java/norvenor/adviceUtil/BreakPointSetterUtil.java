/*
 * Sets a JDT method-entry breakpoint on norvenor.Norvenor.advice(String), the method woven code
 * calls, unless one already exists. The JDT debug model lives in a jar nested inside the
 * org.eclipse.jdt.debug bundle, so it is reached by reflection through the bundle's class loader.
 */
package norvenor.adviceUtil;

import norvenor.debug.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

public class BreakPointSetterUtil {
	public static final String TYPE_NAME = "norvenor.Norvenor";
	public static final String METHOD_NAME = "advice";
	/**
	 * JVM method descriptor: one String parameter and a void return, matching Norvenor.advice.
	 */
	public static final String METHOD_SIGNATURE = "(Ljava/lang/String;)V";

	private static final String MODEL_CLASS = "org.eclipse.jdt.debug.core.JDIDebugModel";
	private static final String METHOD_BREAKPOINT_CLASS = "org.eclipse.jdt.debug.core.IJavaMethodBreakpoint";

	public static void setNorvenorMethodBreakpoint(IProject project) {
		try {
			Class model = Class.forName(MODEL_CLASS);
			// Invoked statically with a null receiver; the id limits the lookup in exists to this
			// debug model's breakpoints.
			String pluginId = (String) model.getMethod("getPluginIdentifier", new Class[0]).invoke(null, new Object[0]);

			// Returning once a matching breakpoint is found keeps repeated calls from registering
			// duplicates.
			if (exists(pluginId)) {
				return;
			}

			// The types must match the declared parameters exactly and in order, or getMethod
			// throws and the last catch logs it.
			Method create = model.getMethod("createMethodBreakpoint", new Class[] { IResource.class, String.class,
					String.class, String.class, boolean.class, boolean.class, boolean.class, int.class, int.class,
					int.class, int.class, boolean.class, Map.class });
			// Arguments in order: project as resource, type, method, descriptor, entry true, exit
			// false, native-only false, line and char range -1, hit count 0, register true, no
			// attributes.
			create.invoke(null, new Object[] { project, TYPE_NAME, METHOD_NAME, METHOD_SIGNATURE, Boolean.TRUE,
					Boolean.FALSE, Boolean.FALSE, Integer.valueOf(-1), Integer.valueOf(-1), Integer.valueOf(-1),
					Integer.valueOf(0), Boolean.TRUE, null });
		} catch (InvocationTargetException e) {
			// Logs the exception thrown inside the reflected method rather than its wrapper.
			Logger.log(e.getTargetException());
		} catch (Exception e) {
			// Any other failure is logged as well, so the caller never receives an exception.
			Logger.log(e);
		}
	}

	/**
	 * True when a Java method breakpoint on norvenor.Norvenor.advice is already registered.
	 */
	private static boolean exists(String pluginId) throws Exception {
		Class bpClass = Class.forName(METHOD_BREAKPOINT_CLASS);
		Method getTypeName = bpClass.getMethod("getTypeName", new Class[0]);
		Method getMethodName = bpClass.getMethod("getMethodName", new Class[0]);

		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(pluginId);
		for (int i = 0; i < breakpoints.length; i++) {
			IBreakpoint bp = breakpoints[i];
			// Only method breakpoints have the reflected getters, so other kinds are skipped
			// before the getters are called.
			if (!bpClass.isInstance(bp)) {
				continue;
			}
			try {
				String type = (String) getTypeName.invoke(bp, new Object[0]);
				String method = (String) getMethodName.invoke(bp, new Object[0]);
				// Type and method name are compared; the signature is not.
				if (TYPE_NAME.equals(type) && METHOD_NAME.equals(method)) {
					return true;
				}
			} catch (InvocationTargetException e) {
				// A CoreException from a getter is logged and that breakpoint is skipped; any
				// other cause is rethrown to the caller's catch.
				if (e.getTargetException() instanceof CoreException) {
					Logger.log(e.getTargetException());
				} else {
					throw e;
				}
			}
		}
		// Also reached when the model has no breakpoints at all.
		return false;
	}
}
