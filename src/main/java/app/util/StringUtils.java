package app.util;

import java.util.List;
import java.util.regex.Pattern;

/**
 * String checks and joins shared by the screens.
 */
public class StringUtils {
	/**
	 * Needs at least one dot after the @, so "user@localhost" fails. isEmail trims first, so
	 * surrounding spaces pass.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// Mainland mobile numbers: 11 digits starting with 1 and 3-9.
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// Mobile numbers or fixed lines such as 010-12345678.
	private static final Pattern PHONE = Pattern
			.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * An alias of isEmpty, as nullToEmpty, isMobileNumber, isNumber and listToString are of their
	 * counterparts.
	 */
	public static boolean isNullOrEmpty(String str) {
		return isEmpty(str);
	}

	/**
	 * Null, empty or only whitespace.
	 */
	public static boolean isBlank(CharSequence str) {
		if (str == null) {
			return true;
		}
		// Character.isWhitespace does not count the no-break space U+00A0, so a string of those is
		// not blank.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasText(CharSequence str) {
		return !isBlank(str);
	}

	public static String orEmpty(String str) {
		return str == null ? "" : str;
	}

	public static String nullToEmpty(String str) {
		return orEmpty(str);
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	public static boolean isMobileNumber(String str) {
		return isMobile(str);
	}

	public static boolean isPhoneNumber(String str) {
		// The hyphen is optional, so "010-12345678" and "01012345678" both pass.
		return str != null && PHONE.matcher(str.trim()).matches();
	}

	/**
	 * True when the text is one or more digits 0-9.
	 */
	public static boolean isNumeric(String str) {
		// Unlike the email and phone checks, this one does not trim, so " 12" fails.
		return str != null && DIGITS.matcher(str).matches();
	}

	public static boolean isNumber(String str) {
		return isNumeric(str);
	}

	/**
	 * Joins the items with commas; null gives "".
	 */
	public static String join(List<String> list) {
		return join(list, ",");
	}

	public static String join(List<String> list, String separator) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The separator goes only between items: [a, b, c] gives "a,b,c", an empty list gives "",
		// and a null element becomes "null".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	public static String listToString(List<String> list) {
		return join(list, ",");
	}

	/**
	 * Wraps every occurrence of part within text in a font tag of the given colour, for Html.fromHtml.
	 */
	public static String applyColor(String text, String color, String part) {
		if (isEmpty(text) || isEmpty(part)) {
			return text;
		}
		// Matching is literal and case-sensitive; every occurrence is wrapped, so "ab" in "abab"
		// gets two tags.
		return text.replace(part, "<font color=\"" + color + "\">" + part + "</font>");
	}
}
