/*
 * Matches a CtClass against a type-name pattern that may list alternatives separated by "||". Each
 * alternative is compared with NameMatchUtil.patternMatch against the class name. An alternative
 * ending in "+" also matches subclasses, which is checked by walking the superclass chain up to
 * java.lang.Object.
 */
package norvenor.aspect.pattern;

import norvenor.debug.Logger;

import javassist.CtClass;
import javassist.NotFoundException;

public class TypePattern extends Pattern {
    private String typeName;
    
    public TypePattern(String typeName) {
        this.typeName = NameMatchUtil.removeFrontBackSpace(typeName);
    }
    
    public boolean includeClass(CtClass clazz) {
        // For example "a.B+ || c.*" yields "a.B+ " and " c.*", whose spaces are removed just
        // below.
        String[] typeNames = typeName.split("\\|\\|");
        for (int i = 0; i < typeNames.length; i++) {
            String typeName = typeNames[i];
            typeName = NameMatchUtil.removeSpace(typeName);
            if (typeName.endsWith("+")) {
                
                // the type or any of its subclasses
                if (includeSuperClass(clazz, typeName.substring(0,
                                                                typeName.length() - 1))) {
                    return true;
                }
            } else {
                String className = clazz.getName();
                if (NameMatchUtil.patternMatch(className, typeName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Recurses up the superclass chain: matching "java.util.AbstractList" against ArrayList fails
     * on ArrayList itself and then succeeds on its superclass; only superclasses are visited, and
     * an unresolvable superclass is logged and yields false.
     */
    private boolean includeSuperClass(CtClass clazz, String pattern) {
        String className = clazz.getName();
        if (NameMatchUtil.patternMatch(className, pattern))
            return true;
        // The walk stops at java.lang.Object, which has no superclass to visit.
        if (clazz.getName().equals("java.lang.Object"))
            return false;
        try {
            return includeSuperClass(clazz.getSuperclass(), pattern);
        } catch (NotFoundException e) {
            Logger.log(e);
        }
        return false;
    }
    
    public String toString() {
        return typeName;
    }
    
    public String getTypeName() {
        return typeName;
    }    
}
