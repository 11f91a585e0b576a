/*
 * Matches methods, constructors and static initializers against a declaring-type pattern and a
 * "name(args)" pattern. Constructors are named "new" and static initializers "clinit", so one
 * pattern string can select any of them. includeBehav builds the behavior's name and appends its
 * parameter types only when the pattern has an argument list. The result goes to
 * NameMatchUtil.patternMatch.
 */
package norvenor.aspect.pattern;

import norvenor.debug.Logger;

import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtMethod;

public class MethodPattern extends ClassMemberPattern{
	public static final String CLASS_INITIALIZER = "clinit";
	public static final String CONSTRUCTOR = "new";
	
	public String methodNameAndArgs;
	
	public MethodPattern(String declareType, String methodName, String args) {
		super(new TypePattern(declareType));
		// For example ("*", "get*", "int") stores "get*(int)"; a null name becomes the text "null".
		methodNameAndArgs = methodName + "(" + args + ")";
	}
	
	public MethodPattern(String methodNameAndArgs) {
		// The declaring type defaults to "*", which matches any class.
		this("*", methodNameAndArgs);
	}
	
	public MethodPattern(String declareType, String methodNameAndArgs) {
		super(new TypePattern(declareType));
		this.methodNameAndArgs = methodNameAndArgs;
	}
	
	public boolean includeBehav(CtBehavior cb) {
		if(super.declareType.includeClass(cb.getDeclaringClass())) {
			String name = null;
			if(cb instanceof CtMethod) {
				name = cb.getName();
			} else if(cb instanceof CtConstructor) {
				if(((CtConstructor)cb).isClassInitializer()) {
					// A static initializer is matched by name alone, so "clinit" or "*" selects
					// it, but "clinit()" does not, because the regex must match the whole string.
					return NameMatchUtil.patternMatch(CLASS_INITIALIZER, methodNameAndArgs);
				}
				name = CONSTRUCTOR;
			}
			try {
				CtClass[] paramTypes = cb.getParameterTypes();
				StringBuffer argsName = new StringBuffer();
				for(int i=0;i<paramTypes.length;i++){
					if(i != 0) argsName.append(",");
					argsName.append(paramTypes[i].getName());
				}
				String methodNameAndArgs = name;
				// Parameter types are appended only when the pattern has a "(" after its first
				// character, so "set*" matches setX whatever its arguments, while "set*(int)" is
				// compared with "setX(int)".
				if(this.methodNameAndArgs.indexOf('(') > 0){
					methodNameAndArgs = methodNameAndArgs + "(" + argsName + ")";
				}
				return NameMatchUtil.patternMatch(methodNameAndArgs, this.methodNameAndArgs);
			}catch (Exception e) {
				Logger.log(e);
			}
		}
		return false;
	}
	
	public String toString(){
		return declareType + "#" + methodNameAndArgs;
	}
	public String getTargetName(){
		return methodNameAndArgs;
	}
}
