/*
 * Represents one step of a search path and drives the walk along a chain of such steps, from a
 * Java project down through its elements. executeToLevelQuery starts at a SearchElement for the
 * project and runs each Query through Engine.executeQuery on the current element. It records the
 * result on that element, then moves to the match whose display string equals the query argument.
 * Both sides are compared after QueryUtil.removeExtraChar, and methods are rendered through
 * CandidateTreeNodeCreater. getQueryPathString follows the same parent links back up to rebuild
 * the path text.
 */
package norvenor.search.engine.parser;

import norvenor.debug.Logger;
import norvenor.search.engine.Engine;
import norvenor.search.ui.QueryElement;
import norvenor.search.ui.SearchElement;
import norvenor.ui.widget.tree.CandidateTreeNodeCreater;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

public class Query {
    protected String type;
    protected String arg;
    
    public Query(String type,String arg){
        this.type = type;
        // A null argument becomes empty, so the later string comparisons never receive null.
        if(arg == null){
            arg ="";
        }
        this.arg = arg;
    }
    public String getType() {
        return type;
    }
    public String getArg() {
        return arg;
    }
    public String toString(){
        return "Query: " + type + " " + arg;
    }
    
    
    /**
     * Methods use CandidateTreeNodeCreater's rendering; if that throws JavaModelException, the
     * exception is logged and the plain element name is returned instead.
     */
    public static String toStringFromJavaElement(IJavaElement element){
        if(element instanceof IMethod){
            IMethod m = (IMethod)element;
            try {
                return CandidateTreeNodeCreater.methodToString(m);
            } catch (JavaModelException e) {
                Logger.log(e);
            } 
        }
        return element.getElementName();
    }
    
    private static boolean equalsElementString(IJavaElement element,String arg){
        String s1 = QueryUtil.removeExtraChar(toStringFromJavaElement(element));
        String s2 =  QueryUtil.removeExtraChar(arg);
        return s1.equals(s2);
    }
    
    /**
     * Always returns the project root. A miss on an intermediate step throws, the exception is
     * logged, and the tree keeps the results recorded up to that step.
     */
    public static SearchElement executeToLevelQuery(IJavaProject jProject,Query[] queries) {
        SearchElement top = new SearchElement(null,jProject);
        int i=0;
        try {
            SearchElement se = top;
            for(;i<queries.length;i++){
                se = getNextTargetElement(queries[i],se,i==queries.length-1);
            }
        }catch (Exception e) {
            Logger.log(e);
            new QueryElement("query failed "+e.getMessage(),new IJavaElement[0]);
        } 
        return top;
    }
    
    /**
     * Only the last step may end without a match, and it then returns null; a miss on an earlier
     * step throws, because later steps would have no element to run on.
     */
    protected static SearchElement getNextTargetElement(Query query, SearchElement targetSearchElement,boolean last) {
        QueryElement qe = Engine.executeQuery(query,targetSearchElement.getJavaElement());
        targetSearchElement.addQuery(qe);
            SearchElement[] matches = qe.getMatches();
            for (int i = 0; i < matches.length; i++) {
                IJavaElement el = matches[i].getJavaElement();
                if(equalsElementString(el,query.arg)){
                        return matches[i];
                }
            }
        if(last){
            return null;
        }else{
            throw new RuntimeException("can not match: wrong args: "+query);
        }
    }

    /**
     * Works from the given element upward and inserts each ">query(element)" line at the front, so
     * the step nearest the root comes first; the loop stops at the project root, which has no
     * parent query.
     */
    public static String getQueryPathString(SearchElement se){
        StringBuffer path = new StringBuffer();
        QueryElement qe = se.getParentQuery();
        while(qe != null){
            path.insert(0, ">" + qe.getQueryString() + "("
                + toStringFromJavaElement(se.getJavaElement()) + ")\n");
            se = qe.getTargetElement();
            qe = se.getParentQuery();
        }
        return path.toString();
    }
}
