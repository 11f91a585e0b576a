/*
 * Holds three pieces of text around a source line: the enclosing behavior's name, the line's own
 * statement and the statement before it. All are normalized in the constructor so that comparisons
 * ignore indentation. The equal methods normalize their argument the same way before comparing.
 */
package norvenor.aspect.member.pointcut.line;

import java.io.Serializable;

public class LineAroundInfo implements Serializable {
	String includeBehaviorName;
	String thisLineStatement;
	String preStatement;
	
	public LineAroundInfo(String includeBehaviorName, String thisLineStatement, String preStatement) {
		this.includeBehaviorName = escapeIgnoreChar(includeBehaviorName);
		this.thisLineStatement = escapeIgnoreChar(thisLineStatement);
		this.preStatement = escapeIgnoreChar(preStatement);
	}

	public String getIncludeBehaviorName() {
		return includeBehaviorName;
	}

	public String getPreStatement() {
		return preStatement;
	}

	public String getThisLineStatement() {
		return thisLineStatement;
	}
	
	/**
	 * A statement stored as null makes this call throw, since the constructor passes null through
	 * unchanged.
	 */
	public boolean equalThisLineStatement(String s) {
		return thisLineStatement.equals(escapeIgnoreChar(s));
	}
	
	public boolean equalPreStatement(String s) {
		return preStatement.equals(escapeIgnoreChar(s));
	}
	
	public boolean equalIncludeBehaviorName(String s) {
		return includeBehaviorName.equals(escapeIgnoreChar(s));
	}
	
	/**
	 * Returns null for null; otherwise removes every tab and trims the ends, so "\t  x = 1; "
	 * becomes "x = 1;" with inner spaces kept.
	 */
	protected static String escapeIgnoreChar(String s) {
		if(s == null) {
			return null;
		}
		s = s.replaceAll("\t", "");
		s = s.trim();
		return s;
	}
	
	
	
	/**
	 * Unlike the constructor, the setters store the value without normalizing it, so a value set
	 * here is compared as given against a normalized argument.
	 */
	public void setIncludeBehaviorName(String name) {
		this.includeBehaviorName = name;
	}
	
	public void setPreStatement(String statement) {
		this.preStatement = statement;
	}
	
	public void setThisLineStatement(String statement) {
		this.thisLineStatement = statement;
	}
}
