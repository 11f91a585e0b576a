/*
 * Answers structural queries about a single JDT type and wraps each result array in a QueryElement
 * labelled with the query name. The member queries read the type directly. The supertype and
 * subtype queries first build a type hierarchy through getTypeHierarchy, which runs the JDT build
 * inside a progress dialog and passes the result back through a static field. Every query that can
 * fail catches the exception, logs it and returns a QueryElement labelled with ": query failed"
 * and holding no elements, so the caller still gets a result object.
 */
package norvenor.search.engine;

import norvenor.debug.Logger;
import norvenor.search.ui.QueryElement;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * type engine.
 */
public class TypeEngine {
    
    public TypeEngine(){
        
    }
    
    /**
     * Wraps the package fragment that holds the type as a one-element result; nothing here
     * declares a JDT exception, so there is no failure fallback.
     */
    public static QueryElement getPackage(IType type){
        IJavaElement[] elements = new IJavaElement[]{type.getPackageFragment()};
        QueryElement q = new QueryElement("getPackage",elements);
        return q;
    }
    
    /**
     * Keeps only the methods that are not constructors; a type with two constructors and three
     * methods yields a result of the three methods.
     */
    public static QueryElement getMethods(IType type){
        try {
            IMethod[] members = type.getMethods();
            List list = new ArrayList();
            for(int i=0;i<members.length;i++){
                if(!members[i].isConstructor()){
                    list.add(members[i]);
                }
            }
            // The array is sized exactly to the list, so toArray fills it in place and the
            // QueryElement receives a typed IMethod array.
            IMethod[] tmp = new IMethod[list.size()];
            list.toArray(tmp);
            QueryElement q = new QueryElement("getMethods",tmp);
            return q;
        } catch (Exception e) {
            Logger.log(e);
            return new QueryElement("getMethods : query failed",new IJavaElement[0]);
        } 
    }

    
    /**
     * Applies the getMethods filter inverted, so between them the two results cover every method
     * JDT reports for the type exactly once.
     */
    public static QueryElement getConstructors (IType type){
        try {
            IMethod[] members = type.getMethods();
            List list = new ArrayList();
            for(int i=0;i<members.length;i++){
                if(members[i].isConstructor()){
                    list.add(members[i]);
                }
            }
            IMethod[] tmp = new IMethod[list.size()];
            list.toArray(tmp);
            QueryElement q = new QueryElement("getConstructors",tmp);
            return q;
        } catch (Exception e) {
            Logger.log(e);
            return new QueryElement("getConstructors : query failed",new IJavaElement[0]);
        } 
    }
    
    public static QueryElement getFields(IType type){
        try {
            IField[] fields = type.getFields(); 
            QueryElement q = new QueryElement("getFields",fields);
            return q;
        } catch (Exception e) {
            Logger.log(e);
            return new QueryElement("getFields : query failed",new IJavaElement[0]);
        }
    }
    
    /**
     * Passes false, so only the cheaper supertype hierarchy is built; getAllSupertypes then yields
     * every ancestor transitively, not just the direct superclass and interfaces.
     */
    public static QueryElement getSuperTypes(IType type){
        try {
            ITypeHierarchy hierarchy = getTypeHierarchy(type,false);
            IMember[] members = hierarchy.getAllSupertypes(type);
            QueryElement q = new QueryElement("getSuperTypes",members);
            return q;
        } catch (Exception e) {
            Logger.log(e);
            return new QueryElement("getSuperTypes : query failed",new IJavaElement[0]);
        }
    }
    
    /**
     * Passes true so the hierarchy spans the type's whole Java project, which is needed to see
     * subclasses; getSubtypes then returns only the direct subtypes.
     */
    public static QueryElement getSubTypes(IType type){
        try {
            ITypeHierarchy hierarchy = getTypeHierarchy(type,true);
            IMember[] members = hierarchy.getSubtypes(type);
            QueryElement q = new QueryElement("getSubTypes",members);
            return q;
        } catch (Exception e) {
            Logger.log(e);
            return new QueryElement("getSubTypes : query failed",new IJavaElement[0]);
        } 
    }
    
    
    /**
     * Carries the built hierarchy out of the runnable, whose run method returns void; being
     * static, it is shared by every call, and the caller receives whatever value it holds once the
     * dialog returns; a failed build leaves it null.
     */
    private static ITypeHierarchy hierarchy = null;
    public static ITypeHierarchy getTypeHierarchy(IType type,boolean includeSubtypes) throws InvocationTargetException, InterruptedException{
        
        // Runs the build forked and cancelable under a modal progress dialog; dialog.run blocks
        // until the runnable finishes, and its checked exceptions propagate to the caller.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
        IRunnableWithProgress op = 
            new IRunnableWithProgress(){
            public void run(IProgressMonitor monitor){
                try{
                    // The monitor handed to JDT lets the dialog show progress for the hierarchy
                    // build.
                    if(includeSubtypes){
                        hierarchy = type.newTypeHierarchy(type.getJavaProject(), monitor);
                    }else{
                        hierarchy = type.newSupertypeHierarchy(monitor);
                    }
                }catch(CoreException e){
                    Logger.log(e);
                    hierarchy = null;
                }
            }
        };
        dialog.run(true, true, op);
        return hierarchy;
    }

}
