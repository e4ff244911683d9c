/*
 * Turns a duration in milliseconds into a clock string: mm:ss below one hour and hh:mm:ss from one
 * hour on, with each part padded to two digits.
 */
package app.util;

public class DurationFormatter {
	public static String formatDuration(long duration) {
		// 截取出秒
		final int allSec = (int) (duration / 1000);
		// 获取秒
		final int sec = allSec % 60;
		// 获取分
		final int min = (allSec / 60) % 60;
		// 获取时
		final int hor = allSec / 3600;
		StringBuilder timeStrBuffer = new StringBuilder("");
		// Example: 3725000 ms gives allSec 3725, hor 1, min 2 and sec 5, so the result is
		// "01:02:05". 65000 ms gives "01:05", with no hour part.
		if(hor > 9){
			timeStrBuffer.append(hor);
			timeStrBuffer.append(":");
		}else if (hor > 0) {
			timeStrBuffer.append("0");
			timeStrBuffer.append(hor);
			timeStrBuffer.append(":");
		}
		if(min > 9){
			timeStrBuffer.append(min);
			timeStrBuffer.append(":");
		}else if (min > 0) {
			timeStrBuffer.append("0");
			timeStrBuffer.append(min);
			timeStrBuffer.append(":");
		}else{
			timeStrBuffer.append("00");
			timeStrBuffer.append(":");
		}
		if(sec > 9){
			timeStrBuffer.append(sec);
		}else if (sec > 0) {
			timeStrBuffer.append("0");
			timeStrBuffer.append(sec);
		}else{
			timeStrBuffer.append("00");
		}

		return timeStrBuffer.toString();
	}
}
