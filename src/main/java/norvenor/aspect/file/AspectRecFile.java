/*
 * Stores a project's aspect, serialized, in the file .norvenor at the project's root. load gives
 * an empty aspect when the file is missing or unreadable.
 */
package norvenor.aspect.file;

import norvenor.aspect.Aspect;
import norvenor.debug.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class AspectRecFile {
	public static final String FILE_NAME = ".norvenor";

	public static Aspect load(IProject project) {
		IFile file = project.getFile(FILE_NAME);
		if (file.exists()) {
			// A forced read, so a file out of sync with the local file system is still read.
			try (InputStream in = file.getContents(true);
					ObjectInputStream oin = new ObjectInputStream(in) {
						// Classes named in the stream are resolved, uninitialized, through the
						// loader that loaded AspectRecFile.
						protected Class resolveClass(java.io.ObjectStreamClass desc) throws ClassNotFoundException {
							return Class.forName(desc.getName(), false, AspectRecFile.class.getClassLoader());
						}
					}) {
				// A stream holding another type fails this cast; the failure is caught and an
				// empty aspect is returned.
				return (Aspect) oin.readObject();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return new Aspect();
	}

	public static void save(Aspect aspect, IProject project) {
		IFile file = project.getFile(FILE_NAME);
		try {
			// Serializing into memory first means a serialization failure leaves the stored file
			// untouched.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(aspect);
			// Closing flushes the object stream's buffered bytes before toByteArray reads them.
			out.close();
			InputStream in = new ByteArrayInputStream(bytes.toByteArray());
			if (file.exists()) {
				file.setContents(in, IResource.FORCE, null);
			} else {
				file.create(in, true, null);
			}
		} catch (Exception e) {
			// Failures are only logged; the caller cannot tell whether the aspect was stored.
			Logger.log(e);
		}
	}
}
