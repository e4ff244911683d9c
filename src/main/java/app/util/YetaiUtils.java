package app.util;

/**
 * Names of the business formats (业态) by the ids the server uses, as the case library's filter
 * sends them: 2 购物中心, 3 超市, 4 百货, 6 专业店, 21 其他.
 */
public class YetaiUtils {

	/**
	 * The name for the id, or "" for an id not listed.
	 */
	public static String format(int yetai) {
		// Returning "" for unknown ids lets callers set the text directly without a null check.
		switch (yetai) {
			case 2:
				return "购物中心";
			case 3:
				return "超市";
			case 4:
				return "百货";
			case 6:
				return "专业店";
			case 21:
				return "其他";
			default:
				return "";
		}
	}
}
