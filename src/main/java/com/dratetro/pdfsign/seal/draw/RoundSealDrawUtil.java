/*
 * Renders a round seal to a new BufferedImage in a fixed order: border circle, filled star at the
 * centre, top text along an arc, centre text under the star, then bottom text lower down, shrunk
 * to fit the circle. The null or "0" colour gives red, and any other value goes to Color.decode.
 * Every millimetre size passes through px, and the results are truncated to whole pixels.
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
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * 圆形印章：边框，沿边缘排列的上边文字，中心五角星，五角星下方的中心文字和底部文字。
 * 尺寸参数均为毫米，按150dpi换算为像素。
 */
public class RoundSealDrawUtil extends SealDraw {
	private int imgWidth;
	private int imgHeight;
	/** 上边文字（沿边缘） */
	private String topText;
	/** 中心文字 */
	private String centerText;
	/** 底部文字 */
	private String bottomText;
	/** 颜色，"0" 为红色，其他为颜色值（如 #0000FF） */
	private String color;
	private float fontSize;
	private float starSize;
	private float centerFontSize;
	private float borderWidth;
	private float bottomFontSize;
	/** 中心文字与底部文字间距 */
	private float centerBottomKerning;
	/** 上边文字与边框间距 */
	private float marginTopKerning;

	public RoundSealDrawUtil(int imgWidth, int imgHeight, String topText, String centerText, String bottomText, String color,
			float fontSize, float starSize, float centerFontSize, float borderWidth, float bottomFontSize,
			float centerBottomKerning, float marginTopKerning) {
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.topText = topText;
		this.centerText = centerText;
		this.bottomText = bottomText;
		this.color = color;
		this.fontSize = fontSize;
		this.starSize = starSize;
		this.centerFontSize = centerFontSize;
		this.borderWidth = borderWidth;
		this.bottomFontSize = bottomFontSize;
		this.centerBottomKerning = centerBottomKerning;
		this.marginTopKerning = marginTopKerning;
	}

	/**
	 * Converts millimetres to pixels without rounding; callers cast to int where whole pixels are
	 * needed.
	 */
	private static float px(float mm) {
		return IMG_DPI_VALUE * mm / PIXEL_RATIO_VALUE;
	}

	@Override
	public BufferedImage draw() {
		int width = (int) px(imgWidth);
		int height = (int) px(imgHeight);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setBackground(Color.WHITE);
		g2d.clearRect(0, 0, width, height);
		// Color.decode throws NumberFormatException for a string it cannot parse.
		g2d.setColor(color == null || "0".equals(color) ? Color.RED : Color.decode(color));

		// 边框
		float border = Math.max(1, px(borderWidth));
		g2d.setStroke(new BasicStroke(border));
		// The smaller side sets the radius, and half the border is subtracted so the stroke stays
		// inside the image.
		float radius = Math.min(width, height) / 2f - border / 2;
		int cx = width / 2;
		int cy = height / 2;
		g2d.drawOval((int) (cx - radius), (int) (cy - radius), (int) (2 * radius), (int) (2 * radius));

		// 五角星
		float starRadius = px(starSize) / 2;
		Polygon star = new Polygon();
		// Ten vertices 36 degrees apart alternate between the full star radius and 0.382 of it,
		// starting at -90 degrees, which points up because image y grows downward.
		for (int i = 0; i < 10; i++) {
			double r = i % 2 == 0 ? starRadius : starRadius * 0.382;
			double a = Math.toRadians(-90 + 36 * i);
			star.addPoint((int) (cx + r * Math.cos(a)), (int) (cy + r * Math.sin(a)));
		}
		g2d.fillPolygon(star);

		// 上边文字沿边缘排列，占 210 度
		if (topText != null && topText.length() > 0) {
			// The arc text's font size is fontSize plus 2.5 millimetres.
			Font font = Config.getFont(Font.BOLD, (int) px(fontSize + 2.5f));
			g2d.setFont(font);
			FontMetrics metrics = g2d.getFontMetrics();
			// Baselines sit inside the border, the top margin and one ascent, so the glyph tops
			// clear the border.
			float textRadius = radius - border - px(marginTopKerning) - metrics.getAscent();
			int count = topText.length();
			// Several characters spread evenly over 210 degrees centred on the top: 8 characters
			// run from -195 to 15 degrees in 30-degree steps, and a single character sits straight
			// up.
			double span = Math.toRadians(count > 1 ? 210 : 0);
			double start = -Math.PI / 2 - span / 2;
			for (int i = 0; i < count; i++) {
				String ch = topText.substring(i, i + 1);
				double a = count > 1 ? start + span * i / (count - 1) : -Math.PI / 2;
				AffineTransform old = g2d.getTransform();
				g2d.translate(cx + textRadius * Math.cos(a), cy + textRadius * Math.sin(a));
				// Rotating by the angle plus 90 degrees makes each glyph's baseline tangent to the
				// circle with its top facing outward; at the top point the rotation is 0.
				g2d.rotate(a + Math.PI / 2);
				g2d.drawString(ch, -metrics.stringWidth(ch) / 2f, 0);
				g2d.setTransform(old);
			}
		}

		// 中心文字在五角星下方，底部文字在其下
		float y = cy + starRadius;
		if (centerText != null && centerText.length() > 0) {
			g2d.setFont(Config.getFont(Font.BOLD, (int) px(centerFontSize)));
			FontMetrics metrics = g2d.getFontMetrics();
			y += metrics.getAscent();
			g2d.drawString(centerText, cx - metrics.stringWidth(centerText) / 2f, y);
		}
		if (bottomText != null && bottomText.length() > 0) {
			// 底部文字在印章下部，与中心文字至少相隔 centerBottomKerning 的四分之一，字号缩小到边框内放得下
			float bottomY = Math.max(y + px(bottomFontSize) + px(centerBottomKerning) / 4, cy + radius * 0.72f);
			float inner = radius - border;
			// The chord is the width of the inner circle at bottomY, found from 2·sqrt(r² − d²);
			// Math.max makes it 0 when bottomY falls outside the circle.
			float chord = (float) (2 * Math.sqrt(Math.max(0, inner * inner - (bottomY - cy) * (bottomY - cy))));
			int size = (int) px(bottomFontSize);
			g2d.setFont(Config.getFont(Font.BOLD, size));
			// Shrinks one pixel at a time until the text fits 90% of the chord or the size reaches
			// 4; a zero chord shrinks it all the way to 4.
			while (size > 4 && g2d.getFontMetrics().stringWidth(bottomText) > chord * 0.9f) {
				g2d.setFont(Config.getFont(Font.BOLD, --size));
			}
			FontMetrics metrics = g2d.getFontMetrics();
			g2d.drawString(bottomText, cx - metrics.stringWidth(bottomText) / 2f, bottomY);
		}
		g2d.dispose();
		return image;
	}
}
