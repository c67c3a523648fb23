/*
 * Creates AWT fonts from the logical Serif and SansSerif names, which the JRE maps to installed
 * fonts; callers supply style and size.
 */
package com.dratetro.pdfsign.seal.draw;

import java.awt.Font;

/**
 * 印章绘制使用的字体
 */
public class Config {

	/** 印章文字字体（需含中文字形），取系统的衬线字体 */
	private static final String FONT_NAME = Font.SERIF;

	/** 印章数字字体 */
	private static final String NUMBER_FONT_NAME = Font.SANS_SERIF;

	public static Font getFont(int style, int size) {
		return new Font(FONT_NAME, style, size);
	}

	public static Font getNumberFont(int style, int size) {
		return new Font(NUMBER_FONT_NAME, style, size);
	}
}
