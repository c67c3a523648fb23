/*
 * Renders an oval red seal as an indexed-colour BufferedImage with a border, an optional bottom
 * line of text, an optional centre code and the company name set one character at a time along an
 * upper elliptical arc. The constructor only stores its arguments, after raising the name font
 * size by an amount that shrinks as the name grows longer. draw() does all the drawing: it scales
 * every stored size by IMG_DPI_VALUE over PIXEL_RATIO_VALUE, then places the name using a base
 * angular sweep plus per-character rotation and offset tables chosen by name length.
 */
package com.dratetro.pdfsign.seal.draw;

import com.dratetro.seal.draw.SealDraw;

import static com.dratetro.pdfsign.util.Config.IMG_DPI_VALUE;
import static com.dratetro.pdfsign.util.Config.PIXEL_RATIO_VALUE;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Holds only configuration; each call of draw() builds and returns a new image from the stored
 * fields without changing them.
 */
public class OvalSealDrawUtil extends SealDraw {
	/**
	 * 宽
	 */
	private int imgWidth;
	/**
	 * 高
	 */
	private int imgHeight;
	/**
	 * 企业名称
	 */
	private String companyName;
	/**
	 * 下面的名称
	 */
	private String bottomName;
	/**
	 * 中间的code码
	 */
	private String code;
	/**
	 * 字体大小
	 */
	private float fontSize;
	/**
	 * 中间的字体大小
	 */
	private float centerFontSize;
	/**
	 * 边框宽度
	 */
	private int sealBorderWidth;
	/**
	 * 下面的字体大小
	 */
	private float bottomFontSize;
	/**
	 * 顶部距离上边的距离
	 */
	private float marginTopKerning;
	/**
	 * 下面字距离中间字的距离
	 */
	private float centerBottomKerning;

	/**
	 * Only fontSize is altered; every other argument is stored as given, in unscaled units.
	 * companyName must be non-null because its length is read first, while bottomName and code may
	 * be null, in which case draw() skips that text.
	 */
	public OvalSealDrawUtil(int imgWidth, int imgHeight, String companyName, //
			String bottomName, String code, float fontSize, float centerFontSize, //
			int sealBorderWidth, float bottomFontSize, float marginTopKerning, //
			float centerBottomKerning) {
		// 按名称长度调整字体大小
		int nameLength = companyName.length();
		// Every length falls into exactly one branch. A 14-character name with fontSize 12 is
		// stored as 14.0, and a 30-character name gets only 0.4 more. Names under 13 characters
		// all get 2.5, because the first two branches add the same amount.
		if (nameLength < 10) {
			fontSize += 2.5f;
		} else if (nameLength >= 10 && nameLength < 13) {
			fontSize += 2.5f;
		} else if (nameLength == 13) {
			fontSize += 2.3f;
		} else if (nameLength > 13 && nameLength < 15) {
			fontSize += 2.0f;
		} else if (nameLength == 15) {
			fontSize += 1.8f;
		} else if (nameLength == 16) {
			fontSize += 1.6f;
		} else if (nameLength > 16 && nameLength < 18) {
			fontSize += 1.5f;
		} else if (nameLength == 18) {
			fontSize += 1.4f;
		} else if (nameLength == 19) {
			fontSize += 1.2f;
		} else if (nameLength == 20) {
			fontSize += 1.0f;
		} else if (nameLength == 21) {
			fontSize += 0.8f;
		} else if (nameLength == 22) {
			fontSize += 0.8f;
		} else if (nameLength > 22 && nameLength < 25) {
			fontSize += 0.7f;
		} else if (nameLength == 25) {
			fontSize += 0.6f;
		} else if (nameLength > 25) {
			fontSize += 0.4f;
		}

		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.companyName = companyName;
		this.bottomName = bottomName;
		this.code = code;
		this.fontSize = fontSize;
		this.centerFontSize = centerFontSize;
		this.sealBorderWidth = sealBorderWidth;
		this.bottomFontSize = bottomFontSize;
		this.marginTopKerning = marginTopKerning;
		this.centerBottomKerning = centerBottomKerning;
	}

	/**
	 * Order matters: the canvas is cleared first, then the border, the bottom text and the centre
	 * code are drawn, and the arced name comes last. Later text is painted over earlier strokes
	 * wherever they overlap.
	 */
	@Override
	public BufferedImage draw() {
		// Each size is multiplied by IMG_DPI_VALUE and divided by PIXEL_RATIO_VALUE, and the int
		// cast truncates, so the canvas is the whole-pixel part of the scaled size.
		int imgWidth = (int) (IMG_DPI_VALUE * this.imgWidth / PIXEL_RATIO_VALUE);
		int imgHeight = (int) (IMG_DPI_VALUE * this.imgHeight / PIXEL_RATIO_VALUE);

		int sealBorderWidth = (int) (IMG_DPI_VALUE * this.sealBorderWidth / PIXEL_RATIO_VALUE);
		// Font sizes are truncated to whole numbers even though they are held as float, while the
		// two kerning values below keep their fractions.
		float fontSize = (int) (IMG_DPI_VALUE * this.fontSize / PIXEL_RATIO_VALUE);
		float bottomFontSize = (int) (IMG_DPI_VALUE * this.bottomFontSize / PIXEL_RATIO_VALUE);
		float centerFontSize = (int) (IMG_DPI_VALUE * this.centerFontSize / PIXEL_RATIO_VALUE);
		float marginTopKerning = IMG_DPI_VALUE * this.marginTopKerning / PIXEL_RATIO_VALUE;
		float centerBottomKerning = IMG_DPI_VALUE * this.centerBottomKerning / PIXEL_RATIO_VALUE;
		// 创建最终生成的图片缓冲对象
		BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_INDEXED);

		Graphics2D g2d = image.createGraphics();

		FontRenderContext context = g2d.getFontRenderContext();

		// bounds measures the whole name in the unrotated bold font at the scaled size. Its width
		// divided by the character count serves as the per-character width for the arc semi-axes
		// and the angular step.
		Font f = Config.getFont(Font.BOLD, (int) fontSize);
		Rectangle2D bounds = f.getStringBounds(companyName, context);

		int center_x = imgWidth / 2;
		int center_y = imgHeight / 2;

		int radius = 90;

		// a1 and b1 are the horizontal and vertical semi-axes of the ellipse the name sits on. a1
		// pulls in from the centre by one glyph height plus padding; b1 pulls in by one average
		// character width plus padding, rescaled by imgHeight/imgWidth in integer arithmetic.
		// Names under 10 characters keep these defaults. An empty name divides by zero here and
		// throws ArithmeticException.
		int a1 = center_x - (int) bounds.getHeight() - 8;
		int b1 = center_y - ((int) bounds.getWidth() / companyName.length() + 5) * imgHeight / imgWidth;

		int nameLength = companyName.length();
		int cWidth = (int) bounds.getWidth() / companyName.length();
		int cHeight = (int) bounds.getHeight();
		// Length bands override the padding. Example: centre (100, 75), cHeight 20, cWidth 18,
		// image 200×150 and a 14-character name give a1 = 100 − 20 − 7 = 73 and b1 = 75 −
		// (30·150/200 = 22) = 53.
		if (nameLength >= 10 && nameLength < 12) {
			a1 = center_x - cHeight - 10;
			b1 = center_y - (cWidth + 18) * imgHeight / imgWidth;
		} else if (nameLength >= 12 && nameLength < 16) {
			a1 = center_x - cHeight - 7;
			b1 = center_y - (cWidth + 12) * imgHeight / imgWidth;
		} else if (nameLength >= 16 && nameLength < 18) {
			a1 = center_x - cHeight - 7;
			b1 = center_y - (cWidth + 10) * imgHeight / imgWidth;
		} else if (nameLength >= 18) {
			a1 = center_x - cHeight - 10;
			b1 = center_y - (cWidth + 3) * imgHeight / imgWidth;
		}

		// 上下文旋转角度
		double rad = 0.2617993877991494;
		// 上下文背景色
		g2d.setBackground(Color.WHITE);
		// 画布内容清空
		g2d.clearRect(0, 0, imgWidth, imgHeight);

		// The clearRect above has already filled the whole canvas with the white background. Red
		// is then used for the border and for all text.
		g2d.setColor(Color.red);
		// 创建画笔工具
		g2d.setPaint(Color.red); // 设置画笔颜色
		// 设置字体
		g2d.setFont(Config.getFont(Font.BOLD, 8));
		// 画椭圆边框
		// 线条粗细
		int thick = sealBorderWidth;
		BasicStroke stroke = new BasicStroke(thick, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
		g2d.setStroke(stroke);
		// The stroke is centred on the oval's path, so the oval is inset by half the stroke width
		// and shrunk by the full width to keep the border inside the image. For width 200 and
		// thick 4, the oval starts at x = 2 with width 196, and the stroke's outer edge reaches 0
		// and 200.
		g2d.drawOval(0 + thick / 2, 0 + thick / 2, imgWidth - thick, imgHeight - thick);

		// 画下面第二个
		g2d.setFont(Config.getFont(Font.BOLD, (int) bottomFontSize));
		// The text is centred horizontally. Its baseline sits half its height below the vertical
		// centre, plus a fifth of the image height, plus centerBottomKerning. For example, height
		// 150, text height 20 and kerning 3 give 85 + 30 + 3 = 118.
		if (bottomName != null) {
			double[] orgNameWidthAndHeight = getTextWidthAndHeight(bottomName, g2d);
			// The cast truncates the leftover width before the integer halving.
			int orgNameX = (int) (imgWidth - orgNameWidthAndHeight[0]) / 2;
			int orgNameY = (int) ((imgHeight + orgNameWidthAndHeight[1]) / 2 +  imgHeight / 5 + centerBottomKerning);
			g2d.drawString(bottomName, orgNameX, orgNameY);
		}

		// 画中间的字
		g2d.setFont(Config.getNumberFont(Font.BOLD, (int) centerFontSize));
		// The number font set just above stays in effect unless code equals the string tested
		// below, which switches to the general bold font at the same size. Both branches then
		// position the text identically.
		if (code != null) {
			// 行政许可专用章特殊处理
			if ("行政许可专用章".equals(code)) {
				g2d.setFont(Config.getFont(Font.BOLD, (int) centerFontSize));
				// Measuring must come after setFont, because getTextWidthAndHeight reads whatever
				// font is currently on g2d.
				double[] orgNameWidthAndHeight = getTextWidthAndHeight(code, g2d);
				int orgNameX = (int) (imgWidth - orgNameWidthAndHeight[0]) / 2;
				// The baseline goes half the text's logical height below the vertical centre,
				// which roughly centres the text box on the image.
				int orgNameY = (int) (imgHeight + orgNameWidthAndHeight[1]) / 2;
				g2d.drawString(code, orgNameX, orgNameY);
			} else {
				double[] orgNameWidthAndHeight = getTextWidthAndHeight(code, g2d);
				int orgNameX = (int) (imgWidth - orgNameWidthAndHeight[0]) / 2;
				int orgNameY = (int) (imgHeight + orgNameWidthAndHeight[1]) / 2;
				g2d.drawString(code, orgNameX, orgNameY);
			}
		}

		// 旋转写字处理
		String[] companyNameString = (" " + companyName).split("", 0);
		// Splitting on the empty pattern yields one string per char value. The leading space
		// becomes element 0, so companyNameString[1..n] are the name's characters and the array
		// length is n + 1. The copy without the space gives charNum = n.
		String[] companyNameStringNew = new String[companyNameString.length - 1];
		System.arraycopy(companyNameString, 1, companyNameStringNew, 0, companyNameString.length - 1);

		int charNum = companyNameStringNew.length;

		// Average advance per character, taken from the whole-name bounds.
		double charWidth = bounds.getWidth() / charNum;

		double ascent2 = -bounds.getY();
		double radius2 = radius - ascent2;
		double x_pos = center_x;
		double y_pos = center_y - radius + ascent2;
		double a = 2 * Math.asin(charWidth / (2 * radius2));

		double angle = 255;
		// Characters spread over roughly 210 degrees starting from 255. Each step is that span,
		// less a tenth of charWidth, divided by n. Example: charWidth 20 and n = 10 give (210 − 2)
		// / 10 = 20.8 degrees per step.
		double step = (float) (210 - charWidth / 10) / (companyNameString.length - 1);

		// 其他长度的名称不偏移，每个字一项
		float[] rad2Step = new float[companyName.length()];

		// Each table below has exactly as many entries as a name of that length has characters, so
		// indexing by character position stays in range. rad2Step adds radians to a glyph's
		// rotation; drawX and drawY add pixels to its position, unscaled by the DPI ratio.
		float[] drawX = new float[companyName.length()];

		float[] drawY = new float[companyName.length()];

		// 名称为1到26个字符时使用单独的偏移量
		if (companyName.length() == 1) {
			rad2Step = new float[] { 1.6f };
			drawX = new float[] { 60 };
			drawY = new float[] { -70f };
		} else if (companyName.length() == 2) {
			rad2Step = new float[] { 0.9f, 0.6f };
			drawX = new float[] { 8, 50 };
			drawY = new float[] { -42f, 12f };
		} else if (companyName.length() == 3) {
			rad2Step = new float[] { 0.25f, 0.45f, 0.65f };
			drawX = new float[] { -10, 34, 40 };
			drawY = new float[] { -6f, -6f, 35f };
		} else if (companyName.length() == 4) {
			rad2Step = new float[] { -0.15f, 0.2f, 0.4f, 0.85f };
			drawX = new float[] { 0, 10, 24, 25 };
			drawY = new float[] { 0f, -2f, 5f, 27f };
		} else if (companyName.length() == 5) {
			rad2Step = new float[] { -0.15f, 0.2f, 0.2f, 0.3f, 0.6f };
			drawX = new float[] { 0, 5, 15, 15, 14 };
			drawY = new float[] { 0f, -2f, 2f, 7f, 14f };
		} else if (companyName.length() == 6) {
			rad2Step = new float[] { -0.15f, 0.2f, 0.2f, 0.2f, 0.2f, 0.5f };
			drawX = new float[] { 0, 5, 15, 15, 14, 12 };
			drawY = new float[] { 0f, -5f, -2f, 2f, 8f, 8f };
		} else if (companyName.length() == 7) {
			rad2Step = new float[] { -0.15f, 0.2f, 0.2f, 0.1f, 0.1f, 0.1f, 0.35f };
			drawX = new float[] { 0, 0, 5, 8, 7, 7, 7 };
			drawY = new float[] { 0f, -5f, -2f, 2f, 2f, 4f, 7f };
		} else if (companyName.length() == 8) {
			rad2Step = new float[] { 0f, 0.25f, 0.15f, 0.1f, 0.1f, 0f, -0.12f, 0.2f };
			drawX = new float[] { -5, 1, 8, 8, 8, 5, 2, 6 };
			drawY = new float[] { 0f, -5f, -1f, 2f, 3f, 3f, 2f, 0f };
		} else if (companyName.length() == 9) {
			rad2Step = new float[] { -0.10f, 0.2f, 0.18f, 0.15f, 0.1f, 0.1f, -0.01f, 0f, 0.2f };
			drawX = new float[] { -2, -2f, 5f, 6f, 5, 2, 2, 4, 7 };
			drawY = new float[] { 4f, 0f, 0f, 2f, 2f, 1f, 2f, 0f, 2f };
		} else if (companyName.length() == 10) {
			rad2Step = new float[] { -0.15f, 0.1f, 0.18f, 0.15f, 0.1f, 0.1f, 0, -0.1f, -0.08f, 0.3f };
			drawX = new float[] { -5, -6, -3, 2, 2, 2, 0, 0, 3, 8 };
			drawY = new float[] { 10f, 2f, -4f, -6f, -5f, -7f, -8f, -5f, -6f, -1f };
		} else if (companyName.length() == 11) {
			rad2Step = new float[] { -0.3f, 0f, 0.1f, 0.18f, 0.14f, 0, 0f, -0.1f, -0.1f, 0f, 0.3f };
			drawX = new float[] { 0, -5, -2f, 1f, 1f, 1f, -1f, -3f, -1f, 4f, 10f };
			drawY = new float[] { 10f, 4f, -2f, -5f, -5f, -5f, -6f, -7f, -9f, -8f, 1f };
		} else if (companyName.length() == 12) {
			rad2Step = new float[] { -0.2f, 0f, 0.18f, 0.2f, 0.14f, 0.06f, 0f, -0.05f, -0.08f, -0.2f, -0.1f, 0.22f };
			drawX = new float[] { 0, -4, -4f, -2f, 1f, 1f, 1f, -1f, -1f, -1f, 2f, 7f };
			drawY = new float[] { 15f, 8f, 3f, -1f, -1f, -1f, -1f, -3f, -3f, -1f, 0f, 5f };
		} else if (companyName.length() == 13) {
			rad2Step = new float[] { -0.2f, -0.1f, 0.1f, 0.2f, 0.15f, 0.05f, 0f, 0f, -0.05f, -0.12f, -0.1f, 0f, 0.22f };
			drawX = new float[] { 3, -2, -4f, -3f, 1f, 1f, 1f, 1f, 0f, -1f, 1f, 2f, 2f };
			drawY = new float[] { 19f, 13f, 7f, 2f, 0f, 0f, 0f, -1f, -2f, -1f, -1f, 2f, 9f };
		} else if (companyName.length() == 14) {
			rad2Step = new float[] { -0.3f, 0f, 0.1f, 0.2f, 0.18f, 0.08f, 0f, -0.05f, 0f, -0.05f, -0.1f, -0.1f, -0.1f, 0.22f };
			drawX = new float[] { 3, -2, -2f, -2f, 0f, 1f, 0f, 0f, -1f, -1f, -1f, 0f, -1f, 3f };
			drawY = new float[] { 15f, 11f, 7f, 2f, 0f, 0f, 0f, 0f, -1f, -2f, -1f, 0f, 4f, 8f };
		} else if (companyName.length() == 15) {
			rad2Step = new float[] { -0.3f, 0f, 0.1f, 0.2f, 0.18f, 0.1f, 0.05f, 0f, -0.05f, -0.1f, -0.15f, -0.1f, -0.1f, 0f, 0.22f };
			drawX = new float[] { 5, -2, -3f, -1f, 0f, 2f, 1f, 0f, -2f, -3f, -2f, 0f, 1f, 0f, 1f };
			drawY = new float[] { 14f, 11f, 6f, 2f, 1f, 1f, 2f, 1f, 1f, 1f, 2f, 1f, 2f, 5f, 9f };
		} else if (companyName.length() == 16) {
			rad2Step = new float[] { -0.3f, 0f, 0f, 0.1f, 0.1f, 0.1f, 0f, -0.05f, 0f, 0f, -0.05f, -0.1f, -0.18f, -0.15f, -0.1f, 0.22f };
			drawX = new float[] { 8, 1, 0f, 0f, 1f, 2f, 3f, 1f, -1f, -1f, -2f, -2f, -1f, -1f, 0f, 1f };
			drawY = new float[] { 20f, 17f, 12f, 7f, 5f, 4f, 4f, 4f, 2f, 1f, 2f, 2f, 3f, 5f, 7f, 12f };
		} else if (companyName.length() == 17) {
			rad2Step = new float[] { -0.4f, -0.3f, -0.15f, 0f, 0.05f, 0.1f, 0f, -0.02f, -0.05f, -0.1f, -0.1f, -0.1f, -0.2f, -0.15f, -0.15f, 0f,
					0.22f };
			drawX = new float[] { 9, 3, -1f, -2f, 0f, 1f, 2f, 1f, 0f, -2f, -2f, -2f, -2f, 0f, 0f, -1f, -2f };
			drawY = new float[] { 20f, 17f, 13f, 9f, 6f, 6f, 6f, 6f, 5f, 4f, 2f, 1f, 2f, 3f, 7f, 10f, 14f };
		} else if (companyName.length() == 18) {
			rad2Step = new float[] { -0.45f, -0.3f, -0.15f, -0.05f, 0f, 0.05f, 0f, 0f, -0.03f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, 0f, 0.1f,
					0.32f };
			drawX = new float[] { 10, 2, -3f, -4f, -4f, -3f, 0f, 0f, 0f, 0f, 1f, 1f, 2f, 2f, 3f, 3f, 3f, -2f };
			drawY = new float[] { 22f, 20f, 17f, 13f, 10f, 8f, 8f, 8f, 8f, 8f, 7f, 7f, 6f, 7f, 9f, 11f, 14f, 18f };
		} else if (companyName.length() == 19) {
			rad2Step = new float[] { -0.45f, -0.3f, -0.1f, 0f, 0.1f, 0.15f, 0.15f, 0.1f, 0f, -0.05f, -0.1f, -0.08f, -0.05f, -0.1f, -0.1f, -0.15f,
					-0.1f, 0.1f, 0.22f };
			drawX = new float[] { 7, 1, -4f, -6f, -5f, -4f, -2f, 0f, 1f, 0f, 0f, 1f, 1f, 2f, 3f, 4f, 4f, 5f, 1f };
			drawY = new float[] { 18f, 16f, 14f, 10f, 7f, 5f, 6f, 6f, 7f, 7f, 8f, 7f, 7f, 8f, 8f, 9f, 10f, 12f, 16f };
		} else if (companyName.length() == 20) {
			rad2Step = new float[] { -0.5f, -0.3f, -0.2f, -0.1f, 0f, 0f, 0f, 0f, 0f, -0.05f, -0.05f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f,
					-0.05f, 0.2f, 0.4f };
			drawX = new float[] { 10, 5, 0f, -3f, -4f, -2f, -1f, 0f, 0f, 0f, 0f, 0f, 0f, 2f, 2f, 3f, 4f, 3f, 2f, 0f };
			drawY = new float[] { 20f, 19f, 18f, 14f, 11f, 9f, 10f, 10f, 10f, 10f, 9f, 9f, 8f, 8f, 9f, 10f, 12f, 13f, 15f, 18f };
		} else if (companyName.length() == 21) {
			rad2Step = new float[] { -0.5f, -0.35f, -0.2f, -0.1f, 0.05f, 0.05f, 0f, 0f, 0f, 0f, -0.05f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, -0.15f,
					-0.1f, -0.1f, 0.1f, 0.3f };
			drawX = new float[] { 10, 4, -1f, -4f, -4f, -1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f, 0f, 0f, -3f };
			drawY = new float[] { 20f, 18f, 18f, 14f, 11f, 9f, 9f, 9f, 9f, 10f, 9f, 10f, 9f, 9f, 9f, 9f, 10f, 11f, 13f, 14f, 16f };
		} else if (companyName.length() == 22) {
			rad2Step = new float[] { -0.5f, -0.3f, -0.25f, -0.15f, -0.05f, 0.05f, 0f, 0f, 0f, -0.05f, -0.1f, -0.05f, -0.1f, -0.1f, -0.1f, -0.2f,
					-0.1f, -0.1f, -0.1f, 0.1f, 0.1f, 0.3f };
			drawX = new float[] { 12, 6, 1f, -2f, -3f, -3f, -1f, 1f, 1f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 2f, 3f, 2f, 2f, -2f, -3f };
			drawY = new float[] { 22f, 20f, 19f, 15f, 12f, 10f, 10f, 10f, 10f, 10f, 11f, 9f, 9f, 9f, 9f, 10f, 9f, 10f, 12f, 14f, 17f, 20f };
		} else if (companyName.length() == 23) {
			rad2Step = new float[] { -0.5f, -0.35f, -0.25f, -0.1f, 0f, 0f, 0f, 0f, 0f, -0.05f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, -0.2f, -0.2f,
					-0.2f, -0.2f, -0.2f, 0f, 0.1f, 0.3f };
			drawX = new float[] { 10, 3, -1f, -4f, -5f, -4f, -3f, -1f, 0f, 1f, 1f, 0f, -1f, 0f, 0f, 0f, 1f, 2f, 1f, 1f, 3f, 0f, -2f };
			drawY = new float[] { 18f, 16f, 16f, 14f, 11f, 9f, 8f, 8f, 9f, 9f, 10f, 10f, 9f, 9f, 9f, 10f, 9f, 9f, 10f, 11f, 13f, 15f, 16f };
		} else if (companyName.length() == 24) {
			rad2Step = new float[] { -0.55f, -0.25f, -0.1f, 0f, 0f, 0f, 0f, 0f, 0f, -0.05f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, -0.15f, -0.2f,
					-0.2f, -0.2f, -0.2f, -0.2f, -0.2f, 0f, 0.25f };
			drawX = new float[] { 9, 2, -3f, -5f, -5f, -4f, -2f, -1f, 1f, 1f, 1f, 0f, -1f, -1f, -1f, -1f, -1f, 1f, 1f, 2f, 2f, 2f, 0f, 0f };
			drawY = new float[] { 17f, 18f, 17f, 14f, 12f, 10f, 8f, 7f, 7f, 8f, 9f, 9f, 8f, 9f, 7f, 7f, 6f, 6f, 7f, 8f, 9f, 10f, 12f, 14f };
		} else if (companyName.length() == 25) {
			rad2Step = new float[] { -0.5f, -0.4f, -0.3f, -0.2f, -0.1f, 0f, 0.03f, 0f, 0f, 0f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, -0.1f, -0.2f, -0.2f,
					-0.2f, -0.2f, -0.2f, -0.15f, -0.1f, 0f, 0.3f };
			drawX = new float[] { 10, 4, 1f, -2f, -4f, -4f, -3f, -2f, 0f, 0f, 1f, 1f, 0f, -2f, -1f, 0f, 0f, 1f, 2f, 2f, 2f, 1f, 0f, 0f, -2f };
			drawY = new float[] { 20f, 18f, 17f, 14f, 11f, 9f, 7f, 6f, 7f, 7f, 8f, 10f, 10f, 8f, 8f, 8f, 9f, 9f, 9f, 9f, 9f, 11f, 13f, 15f, 17f };
		} else if (companyName.length() == 26) {
			rad2Step = new float[] { -0.5f, -0.35f, -0.2f, -0.05f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -0.05f, -0.1f, -0.05f, -0.15f, -0.2f, -0.2f, -0.2f,
					-0.2f, -0.2f, -0.2f, -0.2f, -0.2f, -0.05f, 0.2f, 0.3f };
			drawX = new float[] { 10, 4, 1f, -3f, -5f, -5f, -4f, -3f, -2f, -1f, 0f, 1f, 1f, 0f, 0f, 0f, -1f, 0f, 0f, 1f, 0f, 2f, 1f, 1f, 0f, -4f };
			drawY = new float[] { 22f, 21f, 20f, 18f, 15f, 13f, 10f, 8f, 8f, 8f, 8f, 8f, 9f, 8f, 9f, 9f, 9f, 8f, 8f, 9f, 10f, 11f, 13f, 15f, 18f,
					21f };
		}

		// The first character uses its own formulas: rotation is angle + 1 degrees plus 0.2
		// radians, and its position angle is angle − 90 = 165 degrees, whereas the loop uses angle
		// + 10 and angle − 91.
		double rad2 = Math.toRadians(angle + 1) + 0.2;
		double rad1 = Math.toRadians(angle - 90);

		// Point on the ellipse (a1 cos θ, b1 sin θ) relative to the centre. With screen y growing
		// downward, 165 degrees puts the first character left of centre and slightly below it. The
		// sweep reaches the top near 270 degrees and ends near 375, right of centre and slightly
		// below.
		double x1 = a1 * Math.cos(rad1);
		double y1 = b1 * Math.sin(rad1);

		// Deriving the font with a rotation makes drawString turn each glyph about its baseline
		// origin. f itself stays unrotated, so every character gets an absolute rotation rather
		// than an accumulated one.
		AffineTransform transform = AffineTransform.getRotateInstance(rad2 + rad2Step[0]);
		Font f2 = f.deriveFont(transform);
		g2d.setFont(f2);

		g2d.drawString(companyNameString[1], (float) (center_x + x1 + drawX[0]), (float) (center_y + y1 + drawY[0]));
		// Index i draws companyNameString[i], which is the name's character at position i − 1, so
		// the tables are read at i − 1. At angle 360, for example, the glyph is turned 10 degrees
		// plus its rad2Step entry, nearly upright at the top.
		for (int i = 2; i < companyNameString.length; i++) {
			angle = angle + step;
			rad2 = Math.toRadians(angle + 10);
			rad1 = Math.toRadians(angle - 90 - 1);
			double x2 = a1 * Math.cos(rad1);
			double y2 = b1 * Math.sin(rad1);

			transform = AffineTransform.getRotateInstance(rad2 + rad2Step[i - 1]);
			f2 = f.deriveFont(transform);
			g2d.setFont(f2);

			g2d.drawString(companyNameString[i], (float) (center_x + x2 + drawX[i - 1]), (float) (center_y + y2 + drawY[i - 1]));
		}

		g2d.setColor(new Color(255, 0, 0));
		g2d.setStroke(new BasicStroke(1.0f));
		// Releases the graphics context; the pixels already drawn stay in image, which is returned
		// to the caller.
		g2d.dispose();

		return image;
	}

	/**
	 * @description 获取文字高宽
	 */
	private double[] getTextWidthAndHeight(String text, Graphics2D graphics2D) {
		// Uses the font currently set on graphics2D, so callers must set the font before
		// measuring. Width and height are the string's logical bounds in that font's render
		// context.
		Font font = graphics2D.getFont();
		Rectangle2D rectangle2D = font.getStringBounds(text, graphics2D.getFontRenderContext());
		double width = rectangle2D.getWidth();
		double height = rectangle2D.getHeight();
		return new double[] { width, height };
	}

}
