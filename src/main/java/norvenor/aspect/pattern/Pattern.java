/*
 * Abstract serializable root of the name patterns. getNames reports a pattern as a two-element
 * array. A type pattern fills only the first slot with its type name. A member pattern fills its
 * declaring type name and its target name, and any other subclass leaves both slots null.
 */
package norvenor.aspect.pattern;

import java.io.Serializable;

/**
 * methodPointcut ex. <br>
 * <code>fqn javax.where.Procedure.run(),</code>, <code>
 * fqn javax.where.Procedure.run(a, b, c),</code><br>
 * subclass is <code> ClassMemberPattern</code><br>
 * 
 * typePointcut ex. <br>
 * <code>javax.where.Procedure extends javax.Superclass,</code>, <code>
 * javax.where.Procedure</code><br>
 * subclass is <code>TypePattern</code><br>
 */
public abstract class Pattern implements Serializable{
	/**
	 * Declared abstract so that every subclass must give its own textual form.
	 */
	public abstract String toString();
	
	public String[] getNames() {
		String[] name = new String[2]; 
		if(this instanceof TypePattern) {
			TypePattern pattern = (TypePattern)this;
			name[0] = pattern.getTypeName();
		} else if (this instanceof ClassMemberPattern) {
			ClassMemberPattern pattern = (ClassMemberPattern)this;
			name[0] = pattern.getDeclareTypeName();
			name[1] = pattern.getTargetName();
		}
		return name;
	}
}
