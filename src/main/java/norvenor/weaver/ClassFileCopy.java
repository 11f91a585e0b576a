/*
 * Copies the compiled class file of a loaded class into a Java project's output folder. Missing
 * parent folders are created first, and an existing file is left untouched but still refreshed.
 * The bytes come from the class's resource URL. Any failure is printed and logged rather than
 * thrown.
 */
package norvenor.weaver;

import norvenor.debug.Logger;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;

public class ClassFileCopy {

	public static void copy(IJavaProject jProject, Class clazz) {
		final String sourceClassName = clazz.getName();

		try {
			IContainer outPutLocation = JavaProjectUtil.getClassFileOutDir(jProject);

			URL url = serchResourceURL(sourceClassName);

			// For example, norvenor.Norvenor maps to /norvenor/Norvenor.class under the output folder.
			String filePath = '/' + sourceClassName.replace('.', '/') + ".class";
			IFile file = outPutLocation.getFile(new Path(filePath));

			if (!file.exists()) {
				IFolder folder = (IFolder) file.getParent();
				folderCreate(folder);

				InputStream ins = url.openStream();

				file.create(ins, false, null);

				ins.close();
			}

			file.refreshLocal(IResource.DEPTH_ZERO, null);

		} catch (Exception e) {
			System.err.println("could not copy class file: " + sourceClassName + ".class");
			Logger.log(e);
		}
	}

	private static void folderCreate(IFolder folder) throws CoreException {
		IContainer parent = folder.getParent();

		if (!parent.exists()) {
			// Recurses up to the first existing ancestor, then creates folders top down. Each
			// missing ancestor is cast to IFolder.
			folderCreate((IFolder) parent);
		}

		if (!folder.exists()) {
			folder.create(true, true, null);
		}
	}

	public static URL serchResourceURL(String className) throws ClassNotFoundException {

		Class clazz = Class.forName(className);

		String filePath = '/' + className.replace('.', '/') + ".class";

		// The leading slash makes the name absolute, so it is looked up from the class path root
		// rather than relative to the class's package.
		URL url = clazz.getResource(filePath);

		return url;
	}

}
