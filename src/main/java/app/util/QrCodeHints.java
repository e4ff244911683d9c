/*
 * Builds ZXing hint maps for QR codes. A shared static pair, created once in the static block,
 * limits decoding to QR_CODE and encodes at error-correction level L. The create methods build
 * fresh maps on each call with a chosen character set, error correction and version. The getters
 * return the shared maps themselves, so any change made by one caller is seen by every later
 * caller.
 */
package app.util;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 *	QRcode 编解码参数
 */
public class QrCodeHints {
	
	private static Map<DecodeHintType, Object> decodeHints;
	private static Map<EncodeHintType, Object> encodeHints;
	
	static {
		decodeHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		
		encodeHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
	}
	
	/**
	 * 创建DecodeHint
	 * @param characterSet 为空时使用 UTF-8
	 */
	public static Map<DecodeHintType, Object> createDecodeHints(String characterSet) {
		// A new map is made on each call, so the charset added here never reaches the shared
		// decodeHints.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		
		// A null or zero-length characterSet falls back to UTF-8.
		if (TextUtils.isEmpty(characterSet)) {
			characterSet = "UTF-8";
		}
		hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		
		return hints;
	}
	
	/**
	 * 创建EncodeHint
	 * @param correctionLevel
	 * @param version 仅在 1~40 之间时生效
	 * @param characterSet
	 */
	public static Map<EncodeHintType, Object> createEncodeHints(
			ErrorCorrectionLevel correctionLevel,Integer version, String characterSet) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// A null level leaves ERROR_CORRECTION out, so the encoder uses its own default.
		if (correctionLevel != null) {
			hints.put(EncodeHintType.ERROR_CORRECTION, correctionLevel);
		}
		// A null version, or one outside 1..40, is left out, and the encoder picks the version.
		if (version != null && version >= 1 && version <= 40) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		// An empty characterSet adds no entry, unlike createDecodeHints, which falls back to
		// UTF-8.
		if (!TextUtils.isEmpty(characterSet)) {
			hints.put(EncodeHintType.CHARACTER_SET, characterSet);
		}
		
		return hints;
	}
	
	public static Map<DecodeHintType, Object> getDecodeHints() {
		return decodeHints;
	}
	
	public static Map<EncodeHintType, Object> getEncodeHints() {
		return encodeHints;
	}
}
