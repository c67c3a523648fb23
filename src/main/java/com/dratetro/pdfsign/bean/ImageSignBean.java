/*
 * Binds an iText Image to a page rectangle; PdfSignatureAppearance stretches the image to fill
 * that rectangle when drawing.
 */
package com.dratetro.pdfsign.bean;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;

/**
 * 图片签章对象（印章图片）
 */
public class ImageSignBean extends SignBean {
	private Image image;

	public ImageSignBean(Image image, Rectangle rectangle, int page) {
		super(rectangle, page);
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
