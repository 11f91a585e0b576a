/*
 * Drives the weaving of debug advice into a project's class files. weaveAll runs a full build,
 * then weaves every class file of the project. weaveOne handles only the classes of the editor's
 * file and refreshes member and weave-error markers; with weave false it is used only for marking.
 * Both copy the norvenor.Norvenor class file into the output folder, build a fresh Javassist ClassPool
 * for each class file, and return the accumulated error text. The static classpath field carries
 * the entries added by getJavaProjectClassPool to the removeClassPath call that follows it, so
 * each pool must be torn down before the next is built.
 */
package norvenor.weaver;

import norvenor.Norvenor;
import norvenor.adviceUtil.BreakPointSetterUtil;
import norvenor.aspect.Aspect;
import norvenor.aspect.weaver.AdvicePointLineInfo;
import norvenor.aspect.weaver.WeaveErrorLog;
import norvenor.aspect.weaver.Weaver;
import norvenor.debug.Logger;
import norvenor.ui.editor.NorvenorEditor;
import norvenor.ui.marker.MemberMarkerUtil;
import norvenor.ui.marker.WeaveErrorMarkerUtil;
import norvenor.weaver.file.ClassSrcFileRec;
import norvenor.weaver.file.FileRecCreater;

import java.util.LinkedList;
import java.util.List;

import javassist.ClassPath;
import javassist.ClassPool;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class DebugCodeWeaver {
	/**
	 * Appending stops once the log has reached this length, so the returned text can exceed it by
	 * at most one file's log.
	 */
	private static final int MAX_ERR_STRING = 60000;

	/**
	 * Entries appended by the latest getJavaProjectClassPool call; read back by removeClassPath in
	 * the finally blocks.
	 */
	public static ClassPath[] classpath;

	public static String weaveAll(NorvenorEditor editor, IProgressMonitor monitor) throws JavaModelException {
		monitor = monitor != null ? monitor : new NullProgressMonitor();

		// Weaving starts from class files freshly produced by a full build.
		build(editor.getFile().getProject(), monitor);

		BreakPointSetterUtil.setNorvenorMethodBreakpoint(editor.getFile().getProject());

		IJavaProject jProject = JavaCore.create(editor.getFile().getProject());

		ClassFileCopy.copy(jProject, Norvenor.class);

		Aspect aspect = editor.getMemberAspect();

		monitor.setTaskName("/" + jProject.getElementName() + " weaving");

		StringBuffer errLog = new StringBuffer();

		try {
			Logger.setStartTime();

			ClassSrcFileRec[] files = FileRecCreater.getJavaClassFileRec(jProject);

			int fileNum = files.length;
			if (monitor != null) {
				monitor.beginTask("norvenor weave", fileNum);
			}

			int errNum = 0;

			for (int i = 0; i < files.length; i++) {
				ClassSrcFileRec rec = files[i];

				IFile bytecode = rec.getBytecode();

				// Percent done, truncated to one decimal place: with 3 files and i = 0, 33.3333...
				// plus 0.00001 is cut to "33.3". The tiny addend lifts values that floating point
				// error leaves just below a tenth.
				String parcent = String.valueOf(100.0 * (i + 1) / fileNum + 0.00001);
				parcent = parcent.substring(0, parcent.indexOf('.') + 2);
				monitor.subTask(parcent + "%\n" + bytecode.getFullPath().toString());
				monitor.worked(1);
				// On cancel the loop stops before weaving this file, although the file has already
				// been counted as worked.
				if (monitor.isCanceled()) {
					break;
				}

				Weaver weaver = new Weaver(rec, aspect, monitor);
				ClassPool classpool = null;
				// The pool is rebuilt for each file, and its appended entries are removed in
				// finally even when weaving throws.
				try {
					classpool = getJavaProjectClassPool(jProject);
					weaver.weave(classpool, true);
				} finally {
					removeClassPath(classpool, classpath);
				}

				String log = weaver.getErrLog();
				// errNum counts files with a non-empty log. The task name shows "more" once the
				// limit has been reached.
				if (log.length() > 0 && errLog.length() < MAX_ERR_STRING) {
					errLog.append(log);
					errNum++;

					if (errLog.length() >= MAX_ERR_STRING) {
						monitor.setTaskName("weaving    " + "********" + "\"error " + errNum + " more\"" + "********");
					} else {
						monitor.setTaskName("weaving    " + "********" + "\"error " + errNum + " \"" + "********");
					}
				}
			}
			monitor.done();

		} catch (Exception e) {
			Logger.log(e);
			errLog.append("can not weave: " + jProject.getElementName());
		}

		monitor.done();

		return errLog.toString();
	}

	public static String weaveOne(NorvenorEditor editor, IProgressMonitor monitor, boolean weave) {
		monitor = monitor != null ? monitor : new NullProgressMonitor();

		if (weave) {
			BreakPointSetterUtil.setNorvenorMethodBreakpoint(editor.getFile().getProject());
		}

		IJavaProject jProject = JavaCore.create(editor.getFile().getProject());

		ClassFileCopy.copy(jProject, Norvenor.class);

		Aspect aspect = editor.getMemberAspect();

		monitor.setTaskName("/" + editor.getFile().getName() + " weaving");

		// Old weave-error markers on the file are cleared before new ones are added for each class
		// below.
		WeaveErrorMarkerUtil.deleteAll(editor.getFile());
		List markerInfs = new LinkedList();

		// Only the class files produced from the editor's source file are processed.
		ClassSrcFileRec[] files = FileRecCreater.getClassSrcFileRec(editor.getFile());

		int fileNum = files.length;
		monitor.beginTask("norvenor weave", fileNum);

		StringBuffer errLog = new StringBuffer();

		try {
			int errNum = 0;
			for (int i = 0; i < files.length; i++) {
				ClassSrcFileRec rec = files[i];

				IFile src = rec.getSrcFile();
				IFile bytecode = rec.getBytecode();

				String parcent = String.valueOf(100.0 * (i + 1) / fileNum + 0.00001);
				parcent = parcent.substring(0, parcent.indexOf('.') + 2);
				monitor.subTask(parcent + "%\n" + bytecode.getFullPath().toString());
				monitor.worked(1);
				if (monitor.isCanceled()) {
					break;
				}

				Weaver weaver = new Weaver(rec, aspect, monitor);
				ClassPool classpool = null;
				try {
					classpool = getJavaProjectClassPool(jProject);
					// weaveAll always passes true here; weaveOne passes its own flag.
					weaver.weave(classpool, weave);
				} finally {
					removeClassPath(classpool, classpath);
				}

				String log = weaver.getErrLog();
				if (log.length() > 0 && errLog.length() < MAX_ERR_STRING) {
					errLog.append(log);
					errNum++;

					if (errLog.length() >= MAX_ERR_STRING) {
						monitor.setTaskName("weaving    " + "********" + "\"error " + errNum + " more\"" + "********");
					} else {
						monitor.setTaskName("weaving    " + "********" + "\"error " + errNum + " \"" + "********");
					}
				}

				// Each advice point found becomes a member marker. Markers are gathered across all
				// classes and applied once after the loop.
				AdvicePointLineInfo[] infs = weaver.getAdvicePointInfo();
				for (int j = 0; j < infs.length; j++) {
					AdvicePointLineInfo inf = infs[j];

					MemberMarkerUtil marker = new MemberMarkerUtil(inf.getAdvice(), inf.getLine());

					markerInfs.add(marker);
				}

				WeaveErrorLog[] logs = weaver.getWeaveErrorLogs();
				WeaveErrorMarkerUtil.addAll(src, logs);
			}

			monitor.done();

		} catch (Exception e) {
			Logger.log(e);

			errLog.append("can not weave: " + editor.getFile());
		}

		MemberMarkerUtil[] markers = new MemberMarkerUtil[markerInfs.size()];
		markerInfs.toArray(markers);
		// Runs even after a failure, so the markers reflect whatever was collected before it.
		MemberMarkerUtil.update(editor.getFile(), markers);

		monitor.done();

		return errLog.toString();
	}

	/**
	 * Unweaving is only a full build, which compiles the class files again.
	 */
	public static void unweaveAll(NorvenorEditor editor, IProgressMonitor pm) throws CoreException {
		build(editor.getFile().getProject(), pm);
	}

	/**
	 * weaveOne with weave false: markers are refreshed, and the Norvenor breakpoint is not set.
	 */
	public static void marking(NorvenorEditor editor, IProgressMonitor monitor) {
		weaveOne(editor, monitor, false);
	}

	/**
	 * Build failures are logged, not thrown, so the callers go on with whatever class files exist.
	 */
	public static void build(IProject project, IProgressMonitor pm) {
		try {
			project.build(IncrementalProjectBuilder.FULL_BUILD, pm);
		} catch (CoreException e) {
			Logger.log(e);
		}
	}

	public static ClassPool getJavaProjectClassPool(IJavaProject jProject) {
		// A child pool of Javassist's default pool, so classes not found on the project path are
		// resolved through the parent.
		ClassPool classpool = new ClassPool(ClassPool.getDefault());

		String[] pathlist;

		pathlist = JavaProjectUtil.getWeaveClassPathList(jProject);
		// Overwrites the shared classpath field. These entries must be removed before the next
		// pool is built.
		classpath = addClassPath(classpool, pathlist);

		return classpool;
	}

	private static ClassPath[] addClassPath(ClassPool pool, String[] path) {
		if (path == null) {
			return new ClassPath[0];
		}

		ClassPath[] classpath = new ClassPath[path.length];
		for (int i = 0; i < path.length; i++) {
			try {
				// A path that cannot be appended is logged and leaves a null slot, which
				// removeClassPath skips.
				classpath[i] = pool.appendClassPath(path[i]);
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		return classpath;
	}

	private static void removeClassPath(ClassPool pool, ClassPath[] path) {
		if (path == null) { return; }

		for (int i = 0; i < path.length; i++) {
			ClassPath cp = path[i];
			if (cp != null) {
				try {
					pool.removeClassPath(cp);
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
	}

}
