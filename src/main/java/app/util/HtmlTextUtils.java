package app.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML正文工具
 */
public class HtmlTextUtils {
	public static String replaceImagePlaceholders(String html) {
		if (html != null && html.length() != 0) {
			// Matches only the exact form <img src="..." />, with one space before src and one
			// before />. The character class also accepts | as a quote, because ['|"] lists it.
			String regex = "<img\\ssrc=['|\"](.+?)['|\"]\\s/>";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(html);

			while (m.find()) {
				String all = m.group();
				String path = m.group(1);
				System.out.println(all);
				System.out.println(path);
				// String.replace swaps every copy of the path text anywhere in the HTML, not only
				// the one inside the matched tag. The matcher keeps scanning the original string.
				html = html.replace(path,
						"file:///android_asset/default_320_150.png");
			}
		}
		return html;
	}

	public static String wrapImagesAsLinks(String html) {
		if (html != null && html.length() != 0) {
			// Accepts any other attributes and optional spaces around =, so it matches more tag
			// shapes than the placeholder regex does.
			String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(html);
			while (m.find()) {
				String all = m.group();
				String path = m.group(1);
				// The real path is kept in href and data-original, while src shows the bundled
				// placeholder.
				html = html.replace(
						all,
						"<a href=\"" + path
								+ "\" target=\"_blank\"><img class=\"lazy\" "
								+ "src=\""
								+ "file:///android_asset/default_320_150.png"
								+ "\"" + " data-original=\"" + path + "\">"
								+ "</a>");
			}
		}
		return html;
	}

	public static SpannableStringBuilder makeBold(String text, int start,
			int end) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(text);
		// start and end are character offsets into text. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
		// inserted at either edge outside the span.
		sb.setSpan(new StyleSpan(Typeface.BOLD), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	public static SpannableStringBuilder makeColored(String text,
			String colorStr, int start, int end) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(text);
		// Color.parseColor accepts #RRGGBB, #AARRGGBB and some color names. Anything else throws
		// IllegalArgumentException.
		sb.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), start,
				end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	public static SpannableStringBuilder makeAbsoluteSize(String text,
			int newSize, int start, int end) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(text);
		// The true flag makes newSize a dip value rather than pixels.
		sb.setSpan(new AbsoluteSizeSpan(newSize, true), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	public static String removeHttpPrefix(String link) {
		if (link.startsWith("http://")) {
			return link.replace("http://", "");
		} else {
			return link;
		}
	}

	/**
	 * 电话号码
	 * 
	 * @param content
	 * @return 以逗号分隔的号码
	 */
	public static String extractPhoneNumbers(String content) {
		if (content == null || content.length() == 0) {
			return "";
		} else {
			// Matches 11-digit numbers that start with 13, 15 or 18, with an optional 86 prefix.
			// The lookarounds reject digits that are part of a longer run of digits.
			Pattern pattern = Pattern
					.compile("(?<!\\d)(?:(?:1[358]\\d{9})|(?:861[358]\\d{9}))(?!\\d)");
			Matcher matcher = pattern.matcher(content);

			StringBuffer bf = new StringBuffer();
			while (matcher.find()) {
				bf.append(matcher.group() + ",");
			}
			// Drops the trailing comma. With no match the buffer is empty and an empty string is
			// returned.
			if (bf.length() > 1) {
				bf.deleteCharAt(bf.length() - 1);
			}
			return bf.toString();
		}
	}

	public static String getFileNameWithoutExtension(String path) {
		String jpGview_error = null;
		if (path == null) {
			return jpGview_error;
		}
		// Only cuts when a slash lies past position 0. "/a/b.txt" gives "b" and "a/b" gives "b",
		// but "b.txt" and "/b.txt" are returned unchanged, extension included.
		int index = path.lastIndexOf('/');
		int last = path.lastIndexOf(".");
		if (index > 0) {
			// 没有扩展名时取到末尾
			if (last > index) {
				path = path.substring(index + 1, last);
			} else {
				path = path.substring(index + 1);
			}
		}
		return path;
	}

	public static String fixImageLinks(String html) {
		if (html == null || html.length() == 0) {
			return html;
		}
		String regex = "<img\\ssrc=['|\"](.+?)['|\"]\\s/>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(html);

		while (m.find()) {
			String all = m.group();
			String path = m.group(1);
			// Looks at the five characters after the tag and skips the image if they hold </a>,
			// taking it as already linked. Near the end of the string the substring throws, the
			// exception is swallowed and the image is wrapped anyway.
			int index = html.indexOf(all);
			int thirdGt = index + all.length();
			try {
				String subSequence = html.substring(thirdGt, thirdGt + 5);
				int foundIndex = subSequence.indexOf("</a>");
				if (foundIndex >= 0) {
					continue;
				}
			} catch (Exception e) {
			}
			// replace wraps every identical copy of the tag at once.
			html = html.replace(all, "<a href='" + path + "'>" + all + "</a>");
		}

		return html;
	}

	public static String fixLssizeImages(String html) {
		if (html == null || html.length() == 0) {
			return html;
		}
		String regex = "<img\\ssrc=['|\"](.+?)['|\"]\\s/>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(html);

		while (m.find()) {
			String path = m.group(1);
			// For a matched path that contains lssize, the same path without "_lssize" is replaced
			// everywhere by the lssize path. For example, a/p_lssize.jpg turns every a/p.jpg into
			// a/p_lssize.jpg.
			if (path.contains("lssize")) {
				String orig = path.replace("_lssize", "");
				html = html.replace(orig, path);
			}
		}

		return html;
	}

	/**
	 * 将换行符<code>\r\n</code>转换为<code>&lt;br&gt;</code>
	 * 
	 * @param str
	 */
	public static String convertNewlinesToBr(String str) {
		if (str != null && !str.equals("")) {
			// Only CRLF pairs are converted; a lone \n or \r stays as it is.
			return str.replace("\r\n", "<br>");
		} else {
			return str;
		}
	}

	/**
	 * Article body with pictures shown: each image becomes a lazily loaded link, as
	 * wrapImagesAsLinks does.
	 */
	public static String withImages(String html) {
		return wrapImagesAsLinks(html);
	}

	/**
	 * Article body without pictures: image sources become the bundled placeholder, as
	 * replaceImagePlaceholders does.
	 */
	public static String withoutImages(String html) {
		return replaceImagePlaceholders(html);
	}

	public static String keepImages(String html) {
		return wrapImagesAsLinks(html);
	}

	public static String removeImages(String html) {
		return replaceImagePlaceholders(html);
	}

	/**
	 * Wraps bare images in links to themselves, as fixImageLinks does.
	 */
	public static String normalizeContent(String html) {
		return fixImageLinks(html);
	}

	public static String cleanContent(String html) {
		return fixImageLinks(html);
	}

	/**
	 * Points every plain image path at its "_lssize" copy, as fixLssizeImages does.
	 */
	public static String finalizeContent(String html) {
		return fixLssizeImages(html);
	}

	public static String formatContent(String html) {
		return fixLssizeImages(html);
	}
}
