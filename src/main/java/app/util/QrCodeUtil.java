/*
 * Encodes text as a QR matrix with ZXing and paints it into an ARGB bitmap.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes with ZXing.
 */
public class QrCodeUtil {

	/**
	 * A black-on-white QR code of the content, width x height pixels, or null when the content is
	 * empty or cannot be encoded.
	 */
	public static Bitmap createQrCode(String content, int width, int height) {
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H is the highest error correction level ZXing offers, so the code still scans when
		// partly damaged.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// The quiet zone around the code is one module wide.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// Pixels are stored row by row at index y*width+x. For example, with width 200 the
			// pixel at x 3, y 2 sits at index 403.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The stride equals width because the array rows hold no padding.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
