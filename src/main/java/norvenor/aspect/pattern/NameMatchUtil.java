/*
 * Provides glob-like name matching on top of Java regular expressions. patternMatch strips spaces
 * and tabs from both sides and turns dots in the name into slashes. It then splits the pattern on
 * "||" into alternatives, and reguler converts each alternative into a regex that must match the
 * whole name.
 */
package norvenor.aspect.pattern;

public class NameMatchUtil {
	private static final char[] specialChar = {'[',']','$','(',')'};
	public static final boolean patternMatch(String realName,
                                             String qualifiedNames) {
		realName = removeSpace(realName);
		realName = realName.replaceAll("\\.", "/");
		qualifiedNames = removeSpace(qualifiedNames);
		// Any one alternative matching is enough to return true.
		String[] names = qualifiedNames.split("\\|\\|");
		for(int i=0;i<names.length;i++){
			String name = names[i];
			name = reguler(name);
			if(realName.matches(name)) {
				return true;
			}
		}
		return false;
	}

	private static final String reguler(String input) {
		for(int i=0;i<specialChar.length;i++){
			input = input.replaceAll("\\" + specialChar[i], "\\\\\\" + specialChar[i]);
		}
		input = input.replaceAll("\\.\\.", "*");
		input = input.replaceAll("\\.", "/");
		input = input.replaceAll("\\*", ".*");
		return input;
	}
	
	public static final String removeSpace(String input){
		input = input.replaceAll(" ", "");
		input = input.replaceAll("\t", "");
		return input;
	}
	
	/**
	 * Only leading and trailing whitespace is removed, unlike removeSpace.
	 */
	public static final String removeFrontBackSpace(String input) {
		return input.trim();
	}
	
	/**
	 * Prints whether a sample signature with spaces matches a pattern using "*" and "..".
	 */
	public static void main(String[] args) {
		String s1 = "java.lang.String.substring(int,  java.lang.String[])";
		String s2 = "java.*.substring(.., java.lang.String[])";
		System.out.println(NameMatchUtil.patternMatch(s1, s2));
		System.out.println();
	}
}
