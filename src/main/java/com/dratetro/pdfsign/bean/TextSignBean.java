/*
 * Holds text and an iText font; drawing splits the text at newlines and uses the font's base font,
 * size and colour.
 */
package com.dratetro.pdfsign.bean;

import com.itextpdf.text.Font;
import com.itextpdf.text.Rectangle;

/**
 * 文字签章对象（多行文字，以换行符分隔）
 */
public class TextSignBean extends SignBean {
	private String text;
	private Font font;

	public TextSignBean(String text, Font font, Rectangle rectangle, int page) {
		super(rectangle, page);
		this.text = text;
		this.font = font;
	}

	public String getText() {
		return text;
	}

	public Font getFont() {
		return font;
	}
}
