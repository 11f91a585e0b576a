/*
 * Resolves an Eclipse Java project's class path, output folder and source or class files for
 * weaving. getWeaveClassPathList returns every resolved non-source class path entry, made absolute
 * against the workspace location where needed, and puts the output folder's file-system location
 * last. getClassFileOutDir falls back to the project itself when the output location cannot be
 * read. The file listings walk containers recursively and match files by name suffix.
 */
package norvenor.weaver;

import norvenor.debug.Logger;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class JavaProjectUtil {
	
	/**
	 * Assumes the editor was opened on a workspace file; any other input fails the cast.
	 */
	public static IJavaProject getJavaProject(IEditorPart editor) {
		final IFileEditorInput in = (IFileEditorInput) editor.getEditorInput();
		final IFile file = in.getFile();
		final IProject project = file.getProject();

		return JavaCore.create(project);
	}
	
	public static final String[] getWeaveClassPathList(IJavaProject jProject) {
		List list = getAllClassPath(jProject);
		
		String[] tmp = new String[ list.size() ];
		list.toArray( tmp );
		
		return tmp;
	}
	
	
	private static final List getAllClassPath(IJavaProject jProject) {
		final List entry = new LinkedList();

		try {
			// If the class path cannot be read, the failure is logged and the list holds only the
			// output folder.
			final List list = getClassPath( jProject );
			entry.addAll( list );
		
		} catch ( Exception e ) {
			Logger.log( e );
		}
		
		IContainer contaner = getClassFileOutDir( jProject );
		String path = contaner.getLocation().toOSString();
		
		entry.add( path );
		
		return entry;
	}
	
	final static List getClassPath( IJavaProject jProject ) throws JavaModelException {
		List classpath = new LinkedList();
		
		// true makes unresolvable variables and containers be skipped instead of throwing.
		final IClasspathEntry[] classpathEntries = jProject.getResolvedClasspath( true );
		IWorkspaceRoot root = jProject.getProject().getWorkspace().getRoot();
		String workspacePath = root.getLocation().toOSString();
		
		for ( int i = 0; i < classpathEntries.length; i++ ) {	
			// Source entries are skipped; every other kind of entry is kept.
			if ( !(classpathEntries[ i ].getEntryKind() == IClasspathEntry.CPE_SOURCE) ) {
				IClasspathEntry classpathEntry = classpathEntries[ i ];	

				IPath path = classpathEntry.getPath();
				String pathName = path.toOSString();
				
				// A relative path, an OS string starting with a backslash, or a path that names a
				// resource of the workspace is taken as workspace-relative and prefixed with the
				// workspace root location: /p/lib/a.jar becomes /ws/p/lib/a.jar for a root of /ws,
				// and \p\lib\a.jar on Windows becomes C:\ws\p\lib\a.jar for a root of C:\ws.
				if ( !path.isAbsolute() ||
				   pathName.startsWith("\\") ||
				   root.findMember( path ) != null )  {
					pathName = workspacePath + pathName;
				}
				
				classpath.add( pathName );
			}	
			
		}	
		
		return classpath;
	}
	
	public static IContainer getClassFileOutDir( IJavaProject jProject ) {
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		try {
			// The output location is a workspace path, so it is resolved through the workspace
			// root rather than the file system.
			final IPath classFilePath = jProject.getOutputLocation();
			
			IFolder classDir = root.getFolder( classFilePath );
	
			return classDir;
		
		} catch ( Exception e ) {
			// If the output location cannot be read, the project container is returned instead.
			IProject classDir = jProject.getProject();
			
			return classDir;
		}
	}
	

	public static IFile[] getJavaClassFiles(IJavaProject jProject) throws JavaModelException {
		IContainer classDir = getClassFileOutDir( jProject );
		
		List entry = searchFiles(classDir, ".class");
	
		IFile[] tmp = new IFile[entry.size()];
		entry.toArray(tmp);
	
		return tmp;
	}
	
	public static IFile[] getJavaSourceFiles( IJavaProject jProject ) {
		IProject project = jProject.getProject();
		
		final List srcClassPath = new LinkedList();
		
		IClasspathEntry[] classpathEntries;
		try {
			classpathEntries = jProject.getRawClasspath();
			
		} catch ( JavaModelException e ) {
			// Returns null rather than an empty array when the raw class path cannot be read.
			return null;
		}
		
		for ( int i = 0; i < classpathEntries.length; i++ ) {
			
			if ( classpathEntries[ i ].getEntryKind() == IClasspathEntry.CPE_SOURCE ) {
				IClasspathEntry sourceEntry = classpathEntries[ i ];
				IPath sourcePath = sourceEntry.getPath();
				
				// Drops the leading project segment so the rest resolves inside this project;
				// /p/src becomes src.
				sourcePath = sourcePath.removeFirstSegments( 1 );
					
				// findMember returns null for a missing folder, and searchFiles then gives an
				// empty list.
				IResource srcContainer = project.findMember( sourcePath );
	
				final List entry = searchFiles(srcContainer, ".java");
	
				srcClassPath.addAll( entry );
			}
		}
		
		IFile[] files = new IFile[ srcClassPath.size() ];
		srcClassPath.toArray( files );
		
		return files;
	}
	
	private static List searchFiles( IResource resource, String extension ) {
		final List files = new LinkedList();

		// A container whose members cannot be listed contributes no files.
		if ( resource instanceof IContainer ) {
			try {
				IResource[] member = ( (IContainer) resource ).members();

				for ( int i = 0; i < member.length; i++ ) {
					final List ml = searchFiles( member[ i ], extension );
					files.addAll( ml );
				}
				return files;

			} catch ( CoreException e ) {
			}
		
		} else if ( resource instanceof IFile ) {
			final String name = ( (IFile) resource ).getName();

			// Only the name suffix is tested; a resource that is neither a container nor a file,
			// or a null resource, yields an empty list.
			if ( name.endsWith( extension ) ) {
				files.add( (IFile) resource );
			}
		}

		return files;
	}
}
