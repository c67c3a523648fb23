/*
 * Holds shared constants: string keys for sign position and hash, seal location mode codes, left
 * or right seal positions for multi-page stamping, and barcode type names.
 */
package com.dratetro.pdfsign;

/**
 * The four location mode values, 1 to 4, are the cases that LocateModeFactory switches on.
 */
public class StaticParam {
	/** 签章定位 */
	public static final String SIGNPOS = "SIGNPOS";
	/** hash值 */
	public static final String HASH = "HASH";
	
	/** 印章居中 */
	public static final int LOCATE_MODE_CERNTER = 1;
	/** 印章在左下 */
	public static final int LOCATE_MODE_LEFT_DOWN = 2;
	/** 印章在左中 */
	public static final int LOCATE_MODE_LEFT_CENTER = 3;
	/** 印章在左上 */
	public static final int LOCATE_MODE_LEFT_UP = 4;
	
	/** 多页PDF上章处理时印章的位置0：左侧 */
	public static final int MUPAGE_SEAL_PDF_LEFT = 0;
	/** 多页PDF上章处理时印章的位置1：右侧*/
	public static final int MUPAGE_SEAL_PDF_RIGHT = 1;
	
	/** 条码类型 */
	public static final String BARCODE_QRCODE = "QRCode";
	
	/**条码类型 */
	public static final String BARCODE_PDF417 = "PDF417";
	
	/**条码类型 */
	public static final String BARCODE_CODABAR = "CodaBar";
}
