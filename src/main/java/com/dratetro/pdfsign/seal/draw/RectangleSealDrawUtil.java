/*
 * Renders a rectangular seal image: sizes are given in millimetres and turned into pixels with
 * IMG_DPI_VALUE / PIXEL_RATIO_VALUE. draw fills a white background, strokes a red border about
 * half a millimetre wide, and centres the seal name in bold on one line, making a new image on
 * each call.
 */
package com.dratetro.pdfsign.seal.draw;

import com.dratetro.seal.draw.SealDraw;

import static com.dratetro.pdfsign.util.Config.IMG_DPI_VALUE;
import static com.dratetro.pdfsign.util.Config.PIXEL_RATIO_VALUE;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 矩形印章：红色边框，印章名称居中一行
 */
public class RectangleSealDrawUtil extends SealDraw {
	/** 宽（毫米） */
	private int imgWidth;
	/** 高（毫米） */
	private int imgHeight;
	/** 印章名称 */
	private String sealName;
	/** 字体大小（毫米） */
	private float fontSize;

	public RectangleSealDrawUtil(int imgWidth, int imgHeight, String sealName, float fontSize) {
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.sealName = sealName;
		this.fontSize = fontSize;
	}

	@Override
	public BufferedImage draw() {
		// 毫米换算为150dpi下的像素
		int width = (int) (IMG_DPI_VALUE * imgWidth / PIXEL_RATIO_VALUE);
		int height = (int) (IMG_DPI_VALUE * imgHeight / PIXEL_RATIO_VALUE);
		// The border is never narrower than 2 pixels, so it stays visible at small sizes.
		int border = Math.max(2, (int) (IMG_DPI_VALUE * 0.5f / PIXEL_RATIO_VALUE));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setBackground(Color.WHITE);
		g2d.clearRect(0, 0, width, height);
		g2d.setColor(Color.RED);
		g2d.setStroke(new BasicStroke(border));
		// A stroke is centred on its path, so offsetting by half the border width puts the
		// stroke's outer edge on the image edge.
		g2d.drawRect(border / 2, border / 2, width - border, height - border);
		g2d.setFont(Config.getFont(Font.BOLD, (int) (IMG_DPI_VALUE * fontSize / PIXEL_RATIO_VALUE)));
		FontMetrics metrics = g2d.getFontMetrics();
		int x = (width - metrics.stringWidth(sealName)) / 2;
		// The text box's top sits (height - line height) / 2 from the top, and adding the ascent
		// turns that into the baseline that drawString needs.
		int y = (height - metrics.getHeight()) / 2 + metrics.getAscent();
		g2d.drawString(sealName, x, y);
		g2d.dispose();
		return image;
	}
}
