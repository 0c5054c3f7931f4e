/*
 * String helpers that accept null.
 */
package dolphin.tools.util;

public class StringUtil {
	private StringUtil() {
	}

	/**
	 * True for null, "" and text of white space only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Like String.substring, but begin and end are clamped to the string, so a short string gives
	 * what it has instead of throwing. null gives null.
	 */
	public static String subString(String str, int begin, int end) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		// For example, subString("abc", 1, 10) clamps end to 3 and gives "bc"; a begin of 5
		// becomes 3 and end is raised to begin, giving "".
		begin = Math.max(0, Math.min(begin, len));
		end = Math.max(begin, Math.min(end, len));
		return str.substring(begin, end);
	}
}
