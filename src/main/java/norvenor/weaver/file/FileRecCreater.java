/*
 * Builds ClassSrcFileRec records that link a source file to the class file expected for each type
 * it declares, under the project's output location. Both entry points that take a compilation unit
 * or project read that location first and throw JavaModelException when it is null. They then pass
 * each compilation unit to addAllClassFileRec, which appends records into a list that is copied
 * into the returned array. The single-file overload turns that exception into an empty array.
 * Class file paths are computed from type names, not looked up, so a record may name a class file
 * that does not yet exist.
 */
package norvenor.weaver.file;

import norvenor.debug.Logger;
import norvenor.weaver.JavaProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * creates ClassSrcFileRec object
 * 
 */
public class FileRecCreater {
    /**
     * returns java class file record
     * 
     * @param jProject
     *            java project
     * @return java class file record
     */
    public static ClassSrcFileRec[] getJavaClassFileRec(IJavaProject jProject)
            throws JavaModelException {
        IPath classFileDir = jProject.getOutputLocation();
        if (classFileDir == null) { // if output location of class file is null
            // Reports the missing output location to the caller instead of building records with
            // no base path.
            throw new JavaModelException(null, -1);
        }

        IFile[] srcFiles = JavaProjectUtil.getJavaSourceFiles(jProject);
        List list = new ArrayList();
        for (int i = 0; i < srcFiles.length; i++) {
            IFile srcFile = srcFiles[i];
            ICompilationUnit unit = JavaCore.createCompilationUnitFrom(srcFile);
            // Records accumulate in one list, grouped by source file in the order the project
            // utility returned the files.
            addAllClassFileRec(list, unit, classFileDir, srcFile);
        }
        ClassSrcFileRec[] tmp = new ClassSrcFileRec[list.size()];
        list.toArray(tmp);
        return tmp;
    }

    /**
     * gets ClassSrcFileRec for compilation unit
     * 
     * @param srcFile
     * @param unit
     * @return
     */
    public static ClassSrcFileRec[] getClassSrcFileRec(IFile srcFile,
            ICompilationUnit unit) throws JavaModelException {
        IJavaProject jProject = unit.getJavaProject();
        IPath classFileDir = jProject.getOutputLocation();
        if (classFileDir == null) { // if output location of class file is null
            throw new JavaModelException(null, -1);
        }
        List list = new ArrayList();
        addAllClassFileRec(list, unit, classFileDir, srcFile);

        ClassSrcFileRec[] tmp = new ClassSrcFileRec[list.size()];
        list.toArray(tmp);

        return tmp;
    }

    /**
     * adds ClassSrcFileRec for all types in compilation unit
     * 
     * @param list
     * @param unit
     * @param classFileDir
     * @param srcFile
     */
    private static void addAllClassFileRec(List list, ICompilationUnit unit,
            IPath classFileDir, IFile srcFile) {
        try {
            // Includes top-level and nested member types in source order, so one source file can
            // yield several records.
            IType[] types = unit.getAllTypes();
            for (int j = 0; j < types.length; j++) {
                IType type = types[j];
                IFile classFile = getJavaClassFile(type, classFileDir);
                if (classFile != null) {
                    ClassSrcFileRec fileRec = new ClassSrcFileRec(srcFile,
                            classFile, type.getFullyQualifiedName());
                    list.add(fileRec);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * gets ClassSrcFileRec objects for source file
     * 
     * @param file
     * @return
     */
    public static ClassSrcFileRec[] getClassSrcFileRec(IFile file) {
        try {
            ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
            return getClassSrcFileRec(file, unit);
        } catch (JavaModelException e) {
            Logger.log(e);
            // Callers get an empty array rather than an exception when the output location is
            // missing.
            return new ClassSrcFileRec[0];
        }
    }

    private static final char FILE_SEPARATOR = File.separatorChar;

    /**
     * returns the class file for the type in the output location.
     * 
     * @param type
     * @param classFileDir
     * @return
     */
    private static IFile getJavaClassFile(IType type, IPath classFileDir) {
        String typeName = type.getFullyQualifiedName();
        // Example: with output location /proj/bin and type a.b.Outer$Inner, this gives
        // "/a/b/Outer$Inner.class". The full path is then /proj/bin/a/b/Outer$Inner.class, which
        // matches the usual compiler naming for member types.
        String classFilePath = FILE_SEPARATOR + typeName.replace('.', FILE_SEPARATOR)
                + ".class";
        IPath path = classFileDir.append(classFilePath);

        // Returns a workspace file handle whether or not the file exists, so the null check in
        // addAllClassFileRec does not filter out class files that are absent.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        return file;
    }
}
