/*
 * Matches constructors by declaring type and parameter list. includeBehav rejects non-constructors
 * and static initializers. It then requires both the argument pattern and the declaring type to
 * match.
 */
package norvenor.aspect.pattern;

import norvenor.debug.Logger;

import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.NotFoundException;

public class ConstructorPattern extends ClassMemberPattern{
	public String args = "";
	
	public ConstructorPattern(String declareType, String args) {
		super(new TypePattern(declareType));
		this.args = args;
	}
	
	public boolean includeBehav(CtBehavior cb){
		if(cb instanceof CtConstructor) {
			CtConstructor c = (CtConstructor)cb;
			if(c.isClassInitializer()) {
				return false;
			}
			if(includeArgs(cb)
					&& includeConstructor(c)) {
				return true;
			}
			return false;
		}else {
			return false;
		}
	}
	
	private boolean includeConstructor(CtConstructor constructor) {
		return super.includeMember(constructor);
	}
	
	public String toString(){
		return declareType + "(" + args + ")";
	}
	
	public String getTargetName(){
		return args;
	}
	
	/**
	 * Exactly "*" accepts any parameter list; otherwise the parameter type names are joined with
	 * commas, so (int, String[]) gives "int,java.lang.String[]" for NameMatchUtil to match, and an
	 * unresolvable parameter type is logged and yields false.
	 */
	protected boolean includeArgs(CtBehavior cb) {
		if(args.equals("*")){
			return true;
		}
		try {
			CtClass[] paramTypes = cb.getParameterTypes();
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<paramTypes.length;i++){
				if(i != 0) sb.append(",");
				sb.append(paramTypes[i].getName());
			}
			return NameMatchUtil.patternMatch(sb.toString(), args);
		} catch (NotFoundException e) {
			Logger.log(e);
		}
		return false;
	}
}
