/*
 * Turns a path string such as "a(x)>b(y)" into an ordered Query array, splitting on ">" and
 * reading each segment as a query type followed by a bracketed argument.
 */
package norvenor.search.engine.parser;

import java.util.ArrayList;
import java.util.List;

public class QueryParser {
    String src = null;
    
    public QueryParser(String src){
        this.src = src;
    }
    
    public static final String QUERY_SEPARATOR = ">";
    
    public Query[] parse() throws QueryParseException  {
        String str = QueryUtil.removeExtraChar(src);
        // Input without any parenthesis becomes a single getPackages query whose argument is the
        // whole cleaned string.
        if(str.indexOf('(') < 0){
            return new Query[] { new Query("getPackages",str) };
        }
        String[] ss = str.split(QUERY_SEPARATOR);
        try{
            List queries = new ArrayList();
            for(int i=0;i<ss.length;i++){
                String s = ss[i];
                if(s == null || s.length() <= 0){
                    continue;
                }
                // The type is the text before the first '(' and the argument runs up to the last
                // ')', so nested brackets survive: "m(f(int))" gives type m and argument "f(int)".
                // A segment lacking '(' or ')' makes substring throw, and that is rethrown as
                // QueryParseException.
                String queryType = s.substring(0,s.indexOf('('));
                String arg = s.substring(s.indexOf('(') + 1,s.lastIndexOf(')'));
                queries.add(new Query(queryType,arg));
            }
            Query[] tmp = new Query[queries.size()];
            queries.toArray(tmp);
            return tmp;
        }catch(Exception e){
            throw new QueryParseException(e.getMessage());
        }
    }
}
