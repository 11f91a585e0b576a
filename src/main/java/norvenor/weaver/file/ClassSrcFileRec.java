/*
 * Pairs a Java source file with the compiled class file for one type it declares, plus that type's
 * name. Instances are built once through the constructor, expose their parts through getters, and
 * are never changed afterwards.
 */
package norvenor.weaver.file;

import org.eclipse.core.resources.IFile;

/**
 * Java source file(*.java) and debugging information class(*.class) file
 * 
 */
public class ClassSrcFileRec {
    /**
     * source file
     */
    protected IFile src;

    /**
     * debugging information class file
     */
    protected IFile bytecode;

    /**
     * class name
     */
    protected String className;

    /**
     * constructor
     * 
     * @param src
     *            source file
     * @param bytecode
     *            debugging information class file
     * @param className
     *            class name
     */
    public ClassSrcFileRec(IFile src, IFile bytecode, String className) {
        // References are stored as given, with no checks, so the same file handles may be shared
        // between records.
        this.src = src;
        this.bytecode = bytecode;
        this.className = className;
    }

    /**
     * to string
     */
    public String toString() {
        StringBuffer strb = new StringBuffer();
        // Needs both files non-null. Output has the form "[src true /path/A.java" on one line and
        // "bytecode false /path/A.class]" on the next, each flag from exists().
        strb.append("[src " + src.exists() + " " + src.getLocation().toOSString() + "\n");
        strb.append("bytecode " + bytecode.exists() + " "
                + bytecode.getLocation().toOSString() + "]\n");
        return strb.toString();
    }

    /**
     * gets debugging information class file
     * 
     * @return debugging information class file
     */
    public IFile getBytecode() {
        return bytecode;
    }

    /**
     * gets class name
     * 
     * @return class name
     */
    public String getClassName() {
        return className;
    }

    /**
     * gets source file
     * 
     * @return source file
     */
    public IFile getSrcFile() {
        return src;
    }
}
