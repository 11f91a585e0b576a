/*
 * Base for patterns that match a class member by its declaring type. includeMember checks the
 * member's declaring class against declareType. Subclasses add name or parameter checks and supply
 * the target name that Pattern.getNames reports.
 */
package norvenor.aspect.pattern;

import javassist.CtMember;

/**
 * :aspect.pattern.ConstructorPattern<br>
 * :aspect.pattern.FieldPattern<br>
 * :aspect.pattern.MethodPattern
 */
public abstract class ClassMemberPattern extends Pattern{
	protected TypePattern declareType;
	
	public ClassMemberPattern(TypePattern declareType) {
		this.declareType = declareType;
	}
	
	/**
	 * The default "*" is stored, but includeModify accepts every member whatever its modifiers.
	 */
	protected String modify = "*";
	
	public boolean includeMember(CtMember menber) {
		return declareType.includeClass(menber.getDeclaringClass())
			&& includeModify(menber);
	}
	
	private boolean includeModify(CtMember member) {
		// modifiers are not checked yet
		return true;
	}
	
	public String getDeclareTypeName(){
		return declareType.getTypeName();
	}
	
	public abstract String getTargetName();
}
