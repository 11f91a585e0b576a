/*
 * Matches fields by declaring type and by a name pattern of the form shown below. includeField
 * requires both the field's name and its declaring class to match.
 */
package norvenor.aspect.pattern;

import javassist.CtField;

/**
 * Examples:
 * String#value
 * String#* 
 * *#length 
 * *#* 
 */
public class FieldPattern extends ClassMemberPattern{
	public FieldPattern(String declareType, String fieldName) {
		super(new TypePattern(declareType));
		// Field initializers run before this assignment, so the "*" default is always replaced by
		// the trimmed argument.
		this.fieldName = NameMatchUtil.removeFrontBackSpace(fieldName);
	}
	
	public String fieldName = "*";
	
	/**
	 * Initialized to match any type, but includeField never consults it.
	 */
	public TypePattern fieldType = new TypePattern("*");
	
	public boolean includeField(CtField field) {
		if(NameMatchUtil.patternMatch(field.getName(), fieldName)
				&& super.includeMember(field)) {
			return true;
		}
		return false;
	}
	
	public String toString(){
		return declareType + "#" + fieldName;
	}
	
	public String getTargetName(){
		return fieldName;
	}
}
