/*
 * Static helpers that turn seal images into forms a PDF-signing step can place, mostly passing
 * encoded image bytes (BMP or PNG through ImageIO) from one step to the next. cutImage slices an
 * image into strips, toImageList optionally makes each strip's near-white pixels transparent and
 * wraps it as an iText Image, and mergeImage joins strips back. Other methods stamp text, map
 * colors to gray, draw round, oval and text-only seals with Java2D, read DPI through iText, and
 * unpack a zip-wrapped image. Several settings are read from Config keys on every call. Most
 * methods print the stack trace and return null on failure; cutImage, drawTextOnImage,
 * uncompressImage and the file-writing generate throw instead.
 */
package com.dratetro.pdfsign.util;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;
import com.github.jaiimageio.impl.plugins.bmp.BMPImageWriter;
import com.github.jaiimageio.impl.plugins.bmp.BMPImageWriterSpi;
import com.github.jaiimageio.impl.plugins.bmp.BMPMetadata;
import com.dratetro.pdfsign.seal.draw.RectangleSealDrawUtil;
import com.dratetro.seal.draw.SealDraw;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Holds no per-instance state; every method is static, and the logger is the only field.
 */
public class ImageProcess {
	/**
	 * 使用 log4j 记录信息
	 */
	private static final Logger logger = Logger.getLogger(ImageProcess.class);
	/**
	 * 按图片拆分成或横或竖的多份byte[]
	 * @param imgPath 图片路径
	 * @param cutNumber 切割几份
	 * @return byte[]集合
	 */
	public static List<byte[]> cutImage(String imgPath,int cutNumber,boolean isVerticalOrhorizontal){
		// Loads the whole file into memory, then goes through the byte-array overload to the
		// stream overload, which does the slicing.
		byte[] bytes = CommonUtil.readBytesFromFile(imgPath);
		return cutImage(bytes, cutNumber,isVerticalOrhorizontal);
	}
	
	/**
	 * The flag keeps the stream overload's meaning: true gives strips side by side across the
	 * width, false gives strips stacked down the height.
	 */
	public static List<byte[]> cutImage(byte[] imgBytes,int cutNumber,boolean isVerticalOrhorizontal){
		return cutImage(new ByteArrayInputStream(imgBytes), cutNumber,isVerticalOrhorizontal);
	}
	
	/**
	 * 按图片拆分成或横或竖的多份byte[]
	 * @param is 图片输入流
	 * @param cutNumber 切割几份
	 * @param isVerticalOrhorizontal true为垂直分割，false为平分分割
	 * @return byte[]集合
	 */
	public static List<byte[]> cutImage(InputStream is,int cutNumber,boolean isVerticalOrhorizontal){
		// Strips come back in order, left to right or top to bottom. An unreadable stream makes
		// ImageIO.read return null, and a cutNumber of 0 fails at the division. Both failures come
		// out as IllegalStateException.
		List<byte[]> list = new ArrayList<byte[]>();
		try {
			BufferedImage image = ImageIO.read(is);
			int srcWidth = image.getWidth();
			int srcHeight = image.getHeight();
			int start = 0;
			// The remainder pixels go to the first strips, one extra each. For width 10 and
			// cutNumber 3 the remainder is 1, so the widths are 4, 3, 3 and the start offsets are
			// 0, 4, 7, covering the full width with no gap.
			int lastWidth = srcWidth - (srcWidth/cutNumber)*cutNumber;
			int lastHeight = srcHeight -  (srcHeight/cutNumber)*cutNumber;
			for(int i=0;i<cutNumber;i++){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedImage cutImage = null;
				// Only one of lastWidth and lastHeight is used per call, depending on the
				// direction chosen here.
				if(isVerticalOrhorizontal){
					int trueCutSealWidth = srcWidth/cutNumber;
					if(lastWidth>0){
						lastWidth--;
						trueCutSealWidth++;
					}
					// start accumulates the true widths, so each strip begins where the previous
					// one ended.
					cutImage = image.getSubimage(start, 0, trueCutSealWidth, srcHeight);
					start += trueCutSealWidth;
				} else {
					int trueCutSealHeight = srcHeight/cutNumber;
					if(lastHeight>0){
						lastHeight--;
						trueCutSealHeight++;
					}
					cutImage = image.getSubimage(0, start, srcWidth, trueCutSealHeight);
					start += trueCutSealHeight;
				}
				// Each strip is encoded as a separate BMP, so the list elements are complete
				// images that can be decoded on their own.
				ImageIO.write(cutImage, "BMP", baos);
				list.add(baos.toByteArray());
				baos.close();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("印章图片切割失败", e);
		}
	}
	
	/**
	 * 拆分后的image变成List<Image>
	 * @param byteList 多份img byte[]集合
	 * @param isHollowImage 是否镂空印章处理
	 */
	public static List<Image> toImageList(List<byte[]> byteList,boolean isHollowImage){
		// Output order matches input order. When isHollowImage is set, each piece becomes PNG with
		// near-white made almost transparent before iText wraps it. getImage returns null on the
		// iText exceptions it catches, so such a piece becomes a null entry rather than an
		// exception.
		List<Image> imageList = new ArrayList<Image>();
		for(byte[] bytes:byteList){
			Image img = null;
			if(isHollowImage){
				bytes = hollowImage(bytes);
				img = getImage(bytes);
			} else {
				img = getImage(bytes);
			}
			imageList.add(img);
		}
		return imageList;
	}
	
	
	/**
	 * 将多份图片或横或竖地合并成一张图片
	 * @param imageBytes 多份img byte[]集合
	 * @param isVerticalOrhorizontal true为垂直分割，false为平分分割
	 */
	public static byte[] mergeImage(List<byte[]> imageBytes,boolean isVerticalOrhorizontal) {
		// The first pass only sizes the canvas. Side by side (true), widths add up and the height
		// is the tallest piece; stacked (false), heights add up and the width is the widest. For
		// pieces 4, 3 and 3 wide and 20 tall, true gives a 10 by 20 canvas. Any piece that cannot
		// be read makes the whole method return null.
		int maxHeight = 0;
		int maxWidth = 0;
		for(byte[] imageByte:imageBytes){
			try {
				BufferedImage bi = ImageIO.read(new ByteArrayInputStream(imageByte));
				if(isVerticalOrhorizontal){
					maxHeight = maxHeight>bi.getHeight()?maxHeight:bi.getHeight();
					maxWidth += bi.getWidth();
				} else {
					maxWidth = maxWidth>bi.getWidth() ?maxWidth:bi.getWidth();
					maxHeight += bi.getHeight();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		byte[] bytes = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// An empty list leaves both sizes 0, so this constructor throws, and the method
			// returns null. The canvas has no alpha, and area not covered by a shorter or narrower
			// piece keeps the default zero pixels, which are black.
			BufferedImage newImage = new BufferedImage(maxWidth, maxHeight,BufferedImage.TYPE_INT_RGB);
			int height_plus = 0;
			int width_plus = 0;
			// Pieces are decoded a second time here rather than kept from the first pass. Each
			// piece's pixels are copied in one getRGB/setRGB block.
			for(byte[] imageByte:imageBytes){
				BufferedImage bi = ImageIO.read(new ByteArrayInputStream(imageByte));
				int width = bi.getWidth();
				int height = bi.getHeight();
				int[] rgbInts = new int[width * height];
				rgbInts = bi.getRGB(0, 0, width, height, rgbInts, 0, width);
				if(isVerticalOrhorizontal){
					newImage.setRGB(width_plus, 0, width, height,rgbInts, 0, width);
				} else {
					newImage.setRGB(0, height_plus, width, height,rgbInts, 0, width);
				}
				// Both offsets advance for every piece, but only the one along the chosen
				// direction is used as the paste position.
				height_plus += height;
				width_plus += width;
			}
			ImageIO.write(newImage, "BMP", baos);
			bytes = baos.toByteArray();
			return bytes;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The output stream is closed in finally, so it is also closed when encoding fails.
			CommonUtil.close(baos);
		}
	}
	
	/**
	 * Counts a character as 2 when it encodes to more than one byte in the platform default
	 * charset, otherwise as 1, then halves with integer division. The result is roughly a width in
	 * full-width characters: "AB测试" gives 1+1+2+2 = 6, then 3. The string-font drawText uses it to
	 * centre text.
	 */
	private static int getLength(String text){
    	int length = 0;
    	for (int i = 0; i < text.length(); i++){
    		if (String.valueOf(text.charAt(i)).getBytes().length > 1){
    			length += 2;
    		} else {
    			length += 1;
    		}
    	}
    	return length/2;
    }
	
	/**
	 * 添加印章内文字
	 */
	public static byte[] drawTextOnImage(byte[] sourceImgBytes){
		// The font file path comes from SEAL_TEXT_FONT. The fixed text is drawn at size 20.
		String SEAL_TEXT_FONT = Config.getValue("SEAL_TEXT_FONT");
		int SEAL_TEXT_FONT_SIZE = 20;
		byte[] imgData = null;
		try {
			String sealText = "测试印章";
			if(sealText==null||"".equals(sealText)){
				sealText = DateUtil.dateToString(new Date(), "yyyy.MM.dd");
			}
			// SEAL_TEXT_FONT_COLOR must hold at least three comma-separated integers such as
			// "255,0,0". Fewer parts, or parts that are not numbers, throw and are rethrown as
			// IllegalStateException.
			String[] colorRGB = Config.getValue("SEAL_TEXT_FONT_COLOR").split(",");
			Color color = new Color(Integer.valueOf(colorRGB[0]),Integer.valueOf(colorRGB[1]),Integer.valueOf(colorRGB[2]));
			// The first argument of createFont is a font format. Font.PLAIN has the value 0, the
			// same as Font.TRUETYPE_FONT, so the file is read as TrueType. deriveFont then fixes
			// the style and size.
			Font font = Font.createFont(Font.PLAIN, new File(SEAL_TEXT_FONT)).deriveFont(Font.PLAIN, SEAL_TEXT_FONT_SIZE);
			// The Font overload of drawText decides the position itself: centred across the width,
			// with the baseline from SEAL_TEXT_Y. It returns null instead of throwing, so imgData
			// can be null here without an exception.
			imgData = ImageProcess.drawText(sourceImgBytes, sealText, font, color, 10, 1, 0.8f);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("印章文字添加失败", e);
		}
		return imgData;
	}
	
	
	/**
	 * Has the same logic as getTextWidthAndHeight: it measures with the graphics' current font and
	 * render context.
	 */
	public static double[] getTextWidthAndHeight1(String text,Graphics2D graphics2D){
		Font font=graphics2D.getFont();
		FontRenderContext fontRenderContext=graphics2D.getFontRenderContext();
		Rectangle2D rectangle2D=font.getStringBounds(text, fontRenderContext);
		double width = rectangle2D.getWidth();
		double height = rectangle2D.getHeight();
		return new double[]{width,height};
	}

	/**
	 * 在源图片上水平居中绘制文字
	 * @param imgData 源头图像
	 * @param text 水印文字
	 * @param font 字体
	 * @param color 字体颜色
	 * @param x 偏移量x
	 * @param y 偏移量y
	 * @param alpha 透明度：0.0 -1.0
	 * @return
	 */
	public static byte[] drawText(byte[] imgData, String text, Font font,Color color, int x, int y, float alpha) {
		// Returns null when ImageIO cannot decode the bytes, since srcImg is then null, or when
		// drawing or encoding fails.
		byte[] bytes = null;
		try {
			BufferedImage srcImg = ImageIO.read(new ByteArrayInputStream(imgData));
			if (srcImg != null){
				int width = srcImg.getWidth(null);
				int height = srcImg.getHeight(null);
				// Copying onto a TYPE_INT_RGB canvas drops any alpha, so transparent areas of the
				// source become opaque.
				BufferedImage bufferedImage = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = bufferedImage.createGraphics();
				g.drawImage(srcImg, 0, 0, width, height, null);

				g.setColor(color);
				g.setFont(font);
				// SRC_ATOP with alpha 0.8 blends the text at 80% over the copied pixels; the
				// canvas is fully opaque, so no area is left out.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));

				// 渲染字符串
				double[] textWidthAndHeight = getTextWidthAndHeight(text, g);
				// Horizontal centring: for an image 200 wide and text 80 wide, pos_x is (200 - 80)
				// / 2 = 60.
				int pos_x = (int)(width - textWidthAndHeight[0]) / 2;
				// drawString takes the baseline, so SEAL_TEXT_Y gives the baseline in pixels from
				// the top, not the top of the glyphs.
				int pos_y = Config.getIntValue("SEAL_TEXT_Y");
				g.drawString(text, pos_x, pos_y);
				g.dispose();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ImageIO.write(bufferedImage, "BMP", os);
				bytes = os.toByteArray();
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	/**
	 * 源图片处理（加水印）
	 * @param imgData 源头图像
	 * @param text 水印文字
	 * @param fontName 水印字体名
	 * @param fontStyle 水印字样
	 * @param color 水印颜色
	 * @param fontSize 水印字体大小
	 * @param x 偏移量x
	 * @param y 偏移量y
	 * @param alpha 透明度：0.0 -1.0
	 * @return
	 */
	public static byte[] drawText(byte[] imgData, String text, String fontName,int fontStyle, Color color, int fontSize, int x, int y, float alpha) {
		// Same flow as the Font overload, but the font is built by name, the position is estimated
		// from getLength instead of measured, and x and y shift the centred position.
		byte[] bytes = null;
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(imgData);
			// 1、源文件
			BufferedImage src = ImageIO.read(is);
			if (src != null){
				int width = src.getWidth(null);
				int height = src.getHeight(null);
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.drawImage(src, 0, 0, width, height, null);
				g.setColor(color);
				g.setFont(new Font(fontName, fontStyle, fontSize));
				// The baseline goes at ((width - getLength(text) * fontSize) / 2 + x, (height -
				// fontSize) / 2 + y). For a 200 by 100 image, "测试" at size 20, and zero offsets,
				// that is (80, 40).
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
				// 2、渲染字符串
				g.drawString(text, (width-(getLength(text)*fontSize))/2+x, (height-fontSize)/2+y);
				g.dispose();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ImageIO.write(image, "BMP", os);
				bytes = os.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	// 将图片转换字节数据  
	public static byte[] getBytesFromImage(java.awt.Image image) {  
	    // The cast needs a BufferedImage. Any other java.awt.Image throws ClassCastException,
	    // which the IOException catch does not handle.
	    byte[] bytes = null;
	    try {  
	        ByteArrayOutputStream os = new ByteArrayOutputStream();  
	        ImageIO.write((BufferedImage) image, "bmp", os);  
	        bytes = os.toByteArray();  
	        os.close();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	    return bytes;  
	}  


	/**
	 * Returns null when reading the file throws IOException; otherwise the result is that of
	 * hollowImage(Image).
	 */
	public static byte[] hollowImage(String imageFile){
		byte[] bytes = null;
		try {
			java.awt.Image image = ImageIO.read(new File(imageFile));
			bytes = hollowImage(image);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	
	public static byte[] hollowImage(byte[] imageBytes){
		byte[] bytes = null;
		try {
			// Decodes the bytes here; the pixel work is done by the Image overload.
			java.awt.Image image = ImageIO.read(new ByteArrayInputStream(imageBytes));
			bytes = hollowImage(image);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	/**
	 * 将图片镂空
	 */
	public static byte[] hollowImage(java.awt.Image image) {
		// Makes near-white pixels almost fully transparent and keeps every other pixel, returning
		// PNG bytes, or null on any exception.
		byte[] bytes = null;
		try {
			// ImageIcon waits for the image to load, so the width and height it reports are those
			// of the full image.
			ImageIcon imageIcon = new ImageIcon(image);
			//获取图片的宽和高
			int imageWidth = imageIcon.getIconWidth();
			int imageHeight = imageIcon.getIconHeight();
			//绘图
			BufferedImage bufferedImage = new BufferedImage(imageWidth, imageHeight,BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
			g2D.drawImage(imageIcon.getImage(), 0, 0, imageWidth, imageHeight,imageIcon.getImageObserver());
			//设置背景色透明
			int alpha = 0;
			for (int y = bufferedImage.getMinY(); y < bufferedImage.getHeight(); y++) {
				for (int x = bufferedImage.getMinX(); x < bufferedImage.getWidth(); x++) {
					int rgb = bufferedImage.getRGB(x, y);

					int R = (rgb & 0xff0000) >> 16;
					int G = (rgb & 0xff00) >> 8;
					int B = (rgb & 0xff);
					// The test passes only when every channel is above 225, that is, within 30 of
					// white.
					if (((255 - R) < 30) && ((255 - G) < 30)&& ((255 - B) < 30)) {
						// The alpha becomes (0 + 1), which is 1 of 255: nearly but not fully
						// transparent. The RGB bits stay, so 0xFFF0F0F0 becomes 0x01F0F0F0.
						rgb = ((alpha + 1) << 24)+ (rgb & 0x00ffffff);
					}
					// Every pixel is written back, including those the test left unchanged.
					bufferedImage.setRGB(x, y, rgb);
				}
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is used because it keeps the alpha channel set above.
			ImageIO.write(bufferedImage, "PNG", os);
			bytes = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 将彩色转为黑白图像，并且镂空白色区域
	 */
	public static byte[] toBlackImage(byte[] imageBytes){
		// Three steps: redraw onto an ABGR canvas, sample the colors to build a color-to-gray
		// table, then rewrite every pixel. Near-white becomes nearly transparent, sampled colors
		// become their gray, and colors the sampling missed keep their value. Returns PNG bytes,
		// or null on any exception.
		byte[] bytes = null;
		try {
			BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(imageBytes));
			ImageIcon imageIcon = new ImageIcon(bufferedImage);
			//获取图片的宽和高
			int imageWidth = imageIcon.getIconWidth();
			int imageHeight = imageIcon.getIconHeight();
			//绘图
			bufferedImage = new BufferedImage(imageWidth, imageHeight,BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
			g2D.drawImage(imageIcon.getImage(), 0, 0, imageWidth, imageHeight,imageIcon.getImageObserver());

			// countRGB samples at random, so two runs on the same image can build different tables
			// and give different output.
			Map<RGB,Integer> rgbCountMap = countRGB(bufferedImage);
			Map<RGB,RGB> rgbConvertMap = getRGBConvertMap(rgbCountMap);

			//设置背景色透明
			int alpha = 0;
			for (int i = bufferedImage.getMinX(); i < bufferedImage.getWidth(); i++) {
				for (int j = bufferedImage.getMinY(); j < bufferedImage.getHeight(); j++) {
					int rgbNum = bufferedImage.getRGB(i, j);
					//转换成自定义 RGB 对象
					RGB rgbObj = new RGB(rgbNum);
					int R = rgbObj.getR();
					int G = rgbObj.getG();
					int B = rgbObj.getB();
					// Uses the same near-white rule as hollowImage, each channel above 225, and is
					// checked before the gray table.
					if (((255 - R) < 30) && ((255 - G) < 30)&& ((255 - B) < 30)) {//背景色透明
						rgbNum = ((alpha + 1) << 24)+ (rgbNum & 0x00ffffff);
					}else if(rgbConvertMap.containsKey(rgbObj)){//根据比重转换为黑白色
						RGB convertRGB = rgbConvertMap.get(rgbObj);
						rgbNum = convertRGB.toInteger();
					}
					bufferedImage.setRGB(i, j, rgbNum);
				}
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(bufferedImage, "PNG", os);
			bytes = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 获取印章图片中各彩色的比重
	 * @param bufferedImage 印章图片
	 * @return
	 */
	public static Map<RGB,Integer> countRGB(BufferedImage bufferedImage){
		// Takes 1000 random samples with replacement from an unseeded Random, so the counts add up
		// to at most 1000. A pixel can be counted twice, and small color areas may not be sampled
		// at all. A zero width or height makes nextInt throw.
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		//随机挑 1000 个像素点
		final int TEST_POINT_NUM = 1000;
		Random random = new Random();
		Map<RGB,Integer> rgbCount = new HashMap<RGB, Integer>();
		for(int i=0;i<TEST_POINT_NUM;i++){
			int randomX = random.nextInt(width);
			int randomY = random.nextInt(height);
			RGB rgb = new RGB(bufferedImage.getRGB(randomX, randomY));
			// Samples equal to RGB.WHITE are not counted, so white never gets a gray entry.
			if(!rgb.equals(RGB.WHITE)){
				if(rgbCount.containsKey(rgb)){
					int count = rgbCount.get(rgb);
					rgbCount.put(rgb, count+1);
				}else{
					 rgbCount.put(rgb, 1);
				}
			}
		}
		return rgbCount;
	}

	/**
	 * 将各彩色转换为黑色，比重大的颜色转的越黑
	 * @param rgbCount 各彩色比重
	 * @return 原彩色与黑色的映射
	 */
	public static Map<RGB,RGB> getRGBConvertMap(Map<RGB,Integer> rgbCount){
		// Sorts the colors by sample count, highest first. Colors with equal counts keep the
		// arbitrary order of the HashMap entry set.
		List<Map.Entry<RGB, Integer>> list = new ArrayList<Map.Entry<RGB, Integer>>(rgbCount.entrySet());
		//按 RGB 比重降序
		Collections.sort(list, new Comparator<Map.Entry<RGB,Integer>>() {
			@Override
			public int compare(Map.Entry<RGB, Integer> obj1, Map.Entry<RGB, Integer> obj2) {
				return obj2.getValue().compareTo(obj1.getValue());
			}
		});
		Map<RGB,RGB> rgbConvertMap = new HashMap<RGB,RGB>();
		// Each color in turn takes startRGB as its gray value, and the step then halves. The grays
		// are 0, 60, 90, 105, 112, 115, 116, and 116 for every later color. The most sampled color
		// becomes black and rarer colors become lighter.
		int rgbN = 60;
		int startRGB = 0;
		for(Map.Entry<RGB, Integer> entry:list){
			rgbConvertMap.put(entry.getKey(), new RGB(startRGB,startRGB,startRGB));
			if(startRGB <= 255-rgbN){
				startRGB += rgbN;
				rgbN = rgbN/2;
			}else{
				startRGB = 255;
			}
		}
		return rgbConvertMap;
	}

	public static Image operateOnImage(byte[] sealImgBytes,boolean isHollowImage){
		// IS_ADD_SEAL_TEXT is read on every call. The text is stamped first, so hollowing acts on
		// the pixels that include the text.
		boolean IS_ADD_SEAL_TEXT= Config.getBooleanValue("IS_ADD_SEAL_TEXT");
		Image image = null;
		if (IS_ADD_SEAL_TEXT){
			sealImgBytes = drawTextOnImage(sealImgBytes);
		}

		// Both branches end in getImage, so a null is returned when iText rejects the bytes.
		if(isHollowImage){
			byte[] bytes = hollowImage(sealImgBytes);
			image = getImage(bytes);
		}else{
			image = getImage(sealImgBytes);
		}
		return image;
	}
	/**
	 * 根据文字描述创建印章图片
	 * @param text 文字描述
	 * @param font 字体
	 * @param color 字体颜色
	 */
	public static byte[] createSealImg(String text, Font font, Color color){
		// Splits the text on newlines and measures it. A single line gets padding: height plus 30%
		// when above 20, else plus 10, and width plus 10% when above 20, else plus 10. Measured
		// 100 by 30 becomes 110 by 39. Multi-line text gets no padding.
		String[] texts = text.split("\n");
		//计算印章图片的尺寸
		int[] widthAndHeight = getImageWidthAndHeight(text, font, color);
		int imgWidth = widthAndHeight[0];
		int imgHeight = widthAndHeight[1];
		if(texts.length==1){
			imgHeight += (int)(imgHeight > 20 ? imgHeight*0.3 : 10);
			imgWidth += (int)(imgWidth > 20 ? imgWidth*0.1 : 10);
		}
		BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		//取带透明度的图片，此种方式可得到透明背景的PNG印章
		image = g2d.getDeviceConfiguration().createCompatibleImage(imgWidth, imgHeight, Transparency.TRANSLUCENT);
		g2d.dispose();
		g2d = image.createGraphics();
		g2d.setBackground(Color.red);
		g2d.setPaint(color);
		g2d.setFont(font);
		
		// The baseline moves down by each line's full measured height before the line is drawn, so
		// the first line's baseline sits one line height below the top.
		int currentLineYPos = 0;
		for(int i=0;i<texts.length;i++){
			String textOne = texts[i];
			double[] textWidthAndHeight = getTextWidthAndHeight(textOne, g2d);
			double textHeight = textWidthAndHeight[1];
			currentLineYPos += textHeight;
			g2d.drawString(texts[i], 0, currentLineYPos);
		}
		
		g2d.setColor(new Color(255,0,0));
		g2d.setStroke(new BasicStroke(1));
		g2d.dispose();
		byte[] bytes = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Returns PNG bytes so the transparent background survives, or null if encoding
			// throws.
			ImageIO.write(image, "PNG", os);
			bytes = os.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static int[] getImageWidthAndHeight(String text, Font font, Color color){
		// The 100 by 100 scratch image only provides a Graphics2D with the font set, for
		// measuring. Its size does not limit the result.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setPaint(color);
		g2d.setFont(font);
		double imgWidth = 0;
		double imgHeight = 0;
		String[] texts = text.split("\n");
		for(int i=0;i<texts.length;i++){
			String textOne = texts[i];
			double[] textWidthAndHeight = getTextWidthAndHeight(textOne, g2d);
			double textWidth = textWidthAndHeight[0];
			double textHeight = textWidthAndHeight[1];
			imgHeight += textHeight;
			if(imgWidth<textWidth){
				imgWidth = textWidth;
			}
		}
		// The width is the widest line and the height is the sum of the line heights, each
		// truncated to int.
		return new int[]{(int)imgWidth,(int)imgHeight};
	}
	
	public static int[] getImageWidthAndHeightNew(String text, Font font, Color color){
		String[] texts = text.split("\n");
		int textLength = getMaxRowLength(texts);
		// Estimates the size from byte counts instead of rendering. With a UTF-8 default charset,
		// "测试印章" is 12 bytes, so size 20 gives offset 4, width 12 * 22 / 2 + 4 = 136, and height
		// 20 * 1 + 4 = 24.
		int offset = font.getSize()/5;
		int imgWidth = textLength*(font.getSize()+2)/2+offset;
		int imgHeight = font.getSize()*getRowNum(texts)+offset;
		return new int[]{imgWidth,imgHeight};
	}
	
	/**
	 * getStringBounds gives the logical bounds, so the height is a full line height (ascent plus
	 * descent plus leading), not the height of the ink.
	 */
	public static double[] getTextWidthAndHeight(String text,Graphics2D graphics2D){
		Font font = graphics2D.getFont();
		FontRenderContext fontRenderContext = graphics2D.getFontRenderContext();
		Rectangle2D rectangle2D=font.getStringBounds(text, fontRenderContext);
		double width = rectangle2D.getWidth();
		double height = rectangle2D.getHeight();
		return new double[]{width,height};
	}
	
	/**
	 * 根据文字描述创建印章图片
	 * @param text 文字描述
	 * @param fileName 文件名
	 * @param font 字体
	 */
	public static void createImgByText(String text, String fileName, Font font){
		// Sizes the image like getImageWidthAndHeightNew but without the +2 per font size. It
		// draws in black on a transparent background and writes a PNG to fileName, printing any
		// IOException.
		int fontSize = font.getSize();
		String[] texts = text.split("\n");
		int textLength = getMaxRowLength(texts);
		int offset = fontSize/5;
		int imgWidth = textLength*fontSize/2+offset;
		int imgHeight = fontSize*getRowNum(texts)+offset;
		BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		//取带透明度的图片，此种方式可得到透明背景的PNG印章
		image = g2d.getDeviceConfiguration().createCompatibleImage(imgWidth, imgHeight, Transparency.TRANSLUCENT);
		g2d.dispose();
		g2d = image.createGraphics();
		g2d.setBackground(Color.red);
		g2d.setPaint(Color.BLACK);
		g2d.setFont(font);
		
		for(int i=0;i<texts.length;i++){
			// Baselines sit at fontSize, 2 * fontSize and so on, so line i has fontSize pixels of
			// space above its baseline.
			g2d.drawString(texts[i], 0, fontSize*(i+1));
		}
		
		g2d.setColor(new Color(255,0,0));
		g2d.setStroke(new BasicStroke(1));
		g2d.dispose();
		try {
			// Writes straight to the path; failures are printed and not reported to the caller.
			ImageIO.write(image, "png", new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static int getRowNum(String[] texts){
		// Returns at least 1, so a null or empty array still counts as one row when sizing.
		int rowNum = 1;
		if(texts!=null&&texts.length>0){
			rowNum = texts.length;
		}
		return rowNum;
	}
	private static int getMaxRowLength(String[] texts){
		// Tracks the longest row in default-charset bytes. Each row's digit count / 4 is added to
		// the running maximum, whichever row is longest. Rows "ab" and "12345678" give 2, then 8,
		// then 8 + 2 = 10.
		int textLength = 0;
		if(texts!=null&&texts.length>0){
			for(String txt:texts){
				int lenInText = txt.getBytes().length;
				if(textLength<lenInText){
					textLength = lenInText;
				}
				int digitNum = getDigitNum(txt);
				if(digitNum!=0){
					textLength += digitNum/4;
				}
			}
		}
		return textLength;
	}
	private static int getDigitNum(String txt){
		int len = 0;
		for(int i=0;i<txt.length();i++){
			// Counts only ASCII digits '0' to '9'.
			if(txt.charAt(i)>='0'&&txt.charAt(i)<='9'){
				len++;
			}
		}
		return len;
	}
	
	public static int getImageDpiX(String path){
		int dpiX = 0;
		try {
			// Reads through iText. The result is 0 when the image has no resolution or when
			// loading fails with one of the caught exceptions.
			Image image = Image.getInstance(path);
			dpiX = (int) image.getDpiX();
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dpiX;
	}
	
	public static int getImageDpiY(String path){
		int dpiY = 0;
		try {
			Image image = Image.getInstance(path);
			dpiY = (int) image.getDpiY();
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dpiY;
	}
	
	public static int getImageDpiX(byte[] imgBytes){
		int dpiX = 0;
		try {
			Image image = Image.getInstance(imgBytes);
			dpiX = (int) image.getDpiX();
			// Of the four DPI getters, only this one falls back to DEFAULT_SEAL_DPI when the image
			// reports 0.
			if(dpiX==0){
				dpiX = Config.getIntValue("DEFAULT_SEAL_DPI");
			}
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dpiX;
	}
	
	public static int getImageDpiY(byte[] imgBytes){
		int dpiY = 0;
		try {
			Image image = Image.getInstance(imgBytes);
			dpiY = (int) image.getDpiY();
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dpiY;
	}
	
	public static float calculateScanFactor(int screenDpi,int dpix) {
		float factor = 1.0f;
		if(dpix!=0&&screenDpi!=0){
			// Divides with ten decimals, rounding half up, so screenDpi 96 and dpix 72 give
			// 1.3333333333. Either value being 0 leaves the factor at 1.0.
			BigDecimal r = new BigDecimal(screenDpi).divide(new BigDecimal(dpix), 10, BigDecimal.ROUND_HALF_UP);
			factor = r.floatValue();
		}
		return factor;
	}
	
	public static Image getImage(byte[] bytes){
		Image img = null;
		try {
			// Returns null on the caught iText and IO exceptions; other runtime exceptions pass
			// through.
			img = Image.getInstance(bytes);
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}
	
	public static byte[] uncompressImage(String imageStr) throws Exception {
		// Turns the string into bytes with the platform default charset, then uses the byte
		// overload.
		byte[] imageBytes = imageStr.getBytes();
		return uncompressImage(imageBytes);
	}
	/**
	 * 印章图片解压缩，解析成series image stream byte array.
	 */
	public static byte[] uncompressImage(byte[] image) {
		byte[] ret = null;
		try {
			// The input is a 16-byte header holding the entry name, then a zip stream. The name
			// ends at the first NUL byte. Input shorter than 16 bytes throws here, and that is
			// rethrown as the RuntimeException below.
			String entryName = new String(image, 0, 16);
			int nEnd = entryName.indexOf(0);
			// When the first byte is NUL (index 0) or there is no NUL (index -1), the whole
			// 16-byte header is kept as the name.
			if (nEnd > 0) {
				entryName = new String(image, 0, nEnd);
			}
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(
					image, 16, image.length - 16));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				// Returns the first entry whose name matches the header name, ignoring case. If no
				// entry matches, ret stays null.
				if (ze.getName().equalsIgnoreCase(entryName)) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream(500000);
					byte[] bData = new byte[8192];
					int nRet;
					while ((nRet = zis.read(bData)) != -1) {
						bos.write(bData, 0, nRet);
					}
					bos.close();
					ret = bos.toByteArray();
					break;
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Incorrect compressed image file.");
		}
		return ret;
	}
	
	/**
	 * 创建双圆印章
	 * @param companyName 企业名称
	 * @param centerName 中心名称
	 * @param code 统一组织结构代码
	 * @return
	 * @throws Exception
	 */
	public static byte[] createDoubleSealImg(String companyName, String centerName,String code) throws Exception{
		//印章图片大小(宽、高)--企业法人章
		int imgWidth = 480;
		int imgHeight = 360;
		int center_x = imgWidth/2; //椭圆中心x坐标
		int center_y = imgHeight/2; //椭圆中心y坐标
		int radius = 90;
		
		// The semi-axes of the ellipse holding the name characters: 190 horizontally and 130
		// vertically.
		int a1 = center_x-50;  //长半径
		int b1 = center_y-50;  //短半径
		double rad = 0.19634954084936207;
		
		BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		//完美上色边框
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		//取带透明度的图片，此种方式可得到透明背景的PNG印章
		image = g2d.getDeviceConfiguration().createCompatibleImage(imgWidth, imgHeight, Transparency.TRANSLUCENT);
		g2d.dispose();
		g2d = image.createGraphics();
		g2d.setBackground(Color.red);
		g2d.setPaint(Color.red);
		g2d.setFont(new Font("宋体",Font.BOLD,21));
		//画大圆外圈
		int thick = 12;
		g2d.setStroke(new BasicStroke(thick, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
		// The border is inset by half the stroke width, so the 12-pixel stroke fits fully inside
		// the canvas.
		g2d.drawOval(0+thick/2, 0+thick/2, imgWidth-thick, imgHeight-thick);
		//画大圆中心文字--中心名称
		g2d.setFont(new Font("仿宋",Font.BOLD,42));
		if (centerName!=null) {
			double[] orgNameWidthAndHeight = getTextWidthAndHeight(centerName,g2d);
			int orgNameX =(int)(imgWidth - orgNameWidthAndHeight[0])/2;
			// The centre name's baseline is (360 + height) / 2 + 72, below the code line, whose
			// baseline is (360 + height) / 2.
			int orgNameY = (int)((imgHeight + orgNameWidthAndHeight[1])/2+imgHeight/5);
			g2d.drawString(centerName, orgNameX, orgNameY);
		}
		g2d.setFont(new Font("Arial",Font.BOLD,36));
		if (code!=null) {
			double[] orgNameWidthAndHeight = getTextWidthAndHeight(code,g2d);
			int orgNameX =(int)(imgWidth - orgNameWidthAndHeight[0])/2;
			int orgNameY = (int)(imgHeight + orgNameWidthAndHeight[1])/2;
			g2d.drawString(code, orgNameX, orgNameY);
		}	
		
		// On Java 8 or later, index 0 holds the added space and each later index holds one UTF-16
		// char of the name. comp is the same array without the space.
		String[] companyNameString = (" " + companyName).split(""); //去掉数组开头空字符串
		
		String[] comp = new String[companyNameString.length-1];
		System.arraycopy(companyNameString, 1, comp, 0, companyNameString.length-1);
			
		//画公司名称    需要注意，因为汉字是全角font，其宽度是其他文字宽度的两倍
		int charNum = comp.length;

		int fontsize = 42;
		Font f = new Font("宋体",Font.BOLD,fontsize);
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D bounds = f.getStringBounds(companyName, context);
		// charWidth is the average advance per character of the whole name at size 42.
		double charWidth = bounds.getWidth()/charNum;
		double ascent = -bounds.getY();
		 double radius2 = radius - ascent; //-bounds.getY是文字最高处（天到地球的距离）
		double x_pos = center_x;
		double y_pos = center_y-radius+ascent;
		double angle = 2 * asin(charWidth/(2 * radius2));
		
		double jie = 255;
		// The name spans 195 degrees, from 255 in equal steps over charNum - 1 gaps. Seven
		// characters give a step of 32.5 degrees. companyName needs at least two characters, or
		// the companyNameString[2] access below throws.
		double step = 195f/(companyNameString.length-2);
		double stepRad = Math.toRadians(step);
		
		double rad2;
		rad2 = toRadians(jie);
		double rad1 = toRadians(jie-90);
		// The first character sits at 255 - 90 = 165 degrees on the ellipse. x is 190 * cos(165°),
		// about -183.5, and y is 130 * sin(165°), about 33.6, so it is drawn near (56.5, 213.6).
		// The glyph is rotated 255 degrees.
		double x1 = a1*cos(rad1);
		double y1 = b1*sin(rad1);	
		AffineTransform transform = AffineTransform.getRotateInstance(rad2);
		Font f2 = f.deriveFont(transform);
		g2d.setFont(f2);
		g2d.drawString(companyNameString[1] , (float)(center_x+x1), (float)(center_y+y1));
		logger.info("x1:"+(center_x+x1));
		logger.info("y1:"+(center_y+y1));
		jie = jie+step;   
		logger.info("jie2:"+jie);
		logger.info(jie);      

		// The second character is placed one step on, with one degree less in position and ten
		// degrees more in glyph rotation.
		rad2 = toRadians(jie+10);
		rad1 = toRadians(jie-90-1);
		double x2 = a1*cos(rad1);
		double y2 = b1*sin(rad1);

		transform = AffineTransform.getRotateInstance(rad2);
		logger.info(rad2);
		f2 = f.deriveFont(transform);
		g2d.setFont(f2);
		g2d.drawString(companyNameString[2] , (float)(center_x+x2), (float)(center_y+y2));
		
		//绘制其余文字，位置由前两个字的坐标递推
		for (int i = 3; i < companyNameString.length; i++) {			
			// cos(t + d) + cos(t - d) = 2 cos(t) cos(d), and likewise for sin, so each new point
			// follows from the previous two with step d = stepRad, without computing its angle
			// directly.
			double x = (2*x2*cos(stepRad)-x1);
			double y = (2*y2*cos(stepRad)-y1);

			jie = jie+step;    //更新字的角度步长
			double jie1 = jie;
			if (i<companyNameString.length) {
				// The glyph rotation is the running angle plus (length - i) degrees.
				jie1 = jie+companyNameString.length-i;  //文字分布调整~~~		
			}else if (i>companyNameString.length) {
				jie1 = jie+i-companyNameString.length/2;
			}
			// The last character's rotation is fixed at 105 degrees.
			if (i==companyNameString.length-1) {
				jie1 = 105;  //文字分布调整~~~
			}
			rad2 = toRadians(jie1);
			transform = AffineTransform.getRotateInstance(rad2);
			f2 = f.deriveFont(transform);
			g2d.setFont(f2);
			g2d.drawString(companyNameString[i] , (float)(x+center_x), (float)(y+center_y));

			x1 = x2;
			y1 = y2;
			x2 = x;
			y2 = y;
		}
		
		g2d.setColor(new Color(255,0,0));
		g2d.setStroke(new BasicStroke(1));
		g2d.dispose();
		// Returns PNG bytes, which keep the translucent background, or null if encoding fails.
		return toBytes(image);
	}
	
	/**
	 * 创建圆形印章,文字围绕顺时针放置
	 * @param companyName 企业名称
	 * @param centerName 中心名称
	 * @return
	 * @throws Exception
	 */
	public static byte[] createCircleSealImg(String companyName, String centerName) throws Exception{
		//印章图片大小(宽、高)
		int imgWidth = 158;
		// A 158 by 158 ring with a 4-pixel border and the centre name at baseline 130. The company
		// name runs clockwise, centred at the top of a circle of radius 70 about (80, 80).
		int imgHeight = 158;
		int center_x = 80; //椭圆中心x坐标
		int center_y = 80; //椭圆中心y坐标
		int radius = 70;
		
		BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		//取带透明度的图片，此种方式可得到透明背景的PNG印章
		image = g2d.getDeviceConfiguration().createCompatibleImage(imgWidth, imgHeight, Transparency.TRANSLUCENT);
		g2d.dispose();
		g2d = image.createGraphics();
		g2d.setBackground(Color.red);
		g2d.setPaint(Color.red);
		g2d.setFont(new Font("宋体",Font.BOLD,21));
		//画大圆外圈
		int thick = 4;
		g2d.setStroke(new BasicStroke(thick, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
		g2d.drawOval(0+thick/2, 0+thick/2, imgWidth-thick, imgHeight-thick);
		//画大圆中心文字--中心名称
		g2d.setFont(new Font("宋体",Font.BOLD,15));
		if (centerName!=null) {		
			double[] orgNameWidthAndHeight = getTextWidthAndHeight(centerName,g2d);
			int orgNameX =(int)(imgWidth - orgNameWidthAndHeight[0])/2;
			int orgNameY = 130;
			g2d.drawString(centerName, orgNameX, orgNameY);
		}
		//画公司名称    需要注意，因为汉字是全角font，其宽度是其他文字宽度的两倍
		String[] companyNameString = (" " + companyName).split(""); //去掉数组开头空字符串
		
		// As in createDoubleSealImg, comp holds the name's characters without the added space.
		String[] comp = new String[companyNameString.length-1];
		System.arraycopy(companyNameString, 1, comp, 0, companyNameString.length-1);
		
		int charNum = comp.length;
		
		int fontsize = 16;
		Font f = new Font("宋体",Font.BOLD,fontsize);
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D bounds = f.getStringBounds(companyName, context);
		double charWidth = bounds.getWidth()/charNum;
		double ascent = -bounds.getY();
		int first = 0;
		int second = 0;
		boolean odd = false;
		// An odd count puts comp[first] exactly at the top. An even count puts comp[first] and
		// comp[second] half a step left and right of the top. Five characters give first 2; four
		// give first 1 and second 2.
		if(charNum%2==1){
			first = (charNum-1)/2;
			odd = true;
		}else{
			first = charNum/2-1;
			second = charNum/2;
			odd = false;
		}
		 // The glyph baselines lie on a smaller circle, shrunk by the ascent, so the tops of the
		 // glyphs reach the radius. y_pos is the baseline at the top of that circle.
		 double radius2 = radius - ascent; //-bounds.getY()是文字最高处（天到地球的距离）
		double x_pos = center_x;
		double y_pos = center_y-radius+ascent;
		// The central angle whose chord is charWidth on the baseline circle, so neighbouring
		// characters are one average character width apart.
		double angle = 2 * asin(charWidth/(2 * radius2));
		if(odd){
			g2d.setFont(f);
			g2d.drawString(comp[first], (float) (x_pos-charWidth/2), (float) y_pos);
			for(int i=first+1;i<charNum;i++){
				double aa = (i-first)*angle;
				double ax = radius2*sin(aa);
				// (ax, ay) is the point aa radians clockwise from the top on the baseline circle,
				// measured from the top point.
				double ay = radius2-radius2*cos(aa);
				AffineTransform transform = AffineTransform.getRotateInstance(aa);
				Font f2 = f.deriveFont(transform);
				g2d.setFont(f2);
				// Moving back by half a character along the rotated baseline direction (cos aa,
				// sin aa) centres each glyph on its point. Positive rotation is clockwise in
				// Java2D's y-down space.
				g2d.drawString(comp[i], (float) (x_pos+ax-charWidth/2*cos(aa)), (float) (y_pos+ay-charWidth/2*sin(aa)));
			}
			for(int i=first-1;i>-1;i--){
				double aa = (first-i)*angle;
				double ax = radius2*sin(aa);
				double ay = radius2-radius2*cos(aa);
				AffineTransform transform = AffineTransform.getRotateInstance(-aa);
				Font f2 = f.deriveFont(transform);
				g2d.setFont(f2);
				g2d.drawString(comp[i], (float) (x_pos-ax-charWidth/2*cos(aa)), (float) (y_pos+ay+charWidth/2*sin(aa)));
			}
		}else{
			// Even count: the right half starts at 0.5 steps, so the two middle characters sit
			// symmetrically about the top.
			for(int i=second;i<charNum;i++){
				double aa = (i-second+.5)*angle;
				double ax = radius2*sin(aa);
				double ay = radius2-radius2*cos(aa);
				AffineTransform transform = AffineTransform.getRotateInstance(aa);
				Font f2 = f.deriveFont(transform);
				g2d.setFont(f2);
				g2d.drawString(comp[i], (float) (x_pos+ax-charWidth/2*cos(aa)), (float) (y_pos+ay-charWidth/2*sin(aa)));
			}
			// The left half mirrors the right half with negative angles, going outward from
			// comp[first].
			for(int i=first;i>-1;i--){
				double aa = (first-i+.5)*angle;
				double ax = radius2*sin(aa);
				double ay = radius2-radius2*cos(aa);
				AffineTransform transform = AffineTransform.getRotateInstance(-aa);
				Font f2 = f.deriveFont(transform);
				g2d.setFont(f2);
				g2d.drawString(comp[i], (float) (x_pos-ax-charWidth/2*cos(aa)), (float) (y_pos+ay+charWidth/2*sin(aa)));
			}
		}
		g2d.setColor(new Color(255,0,0));
		g2d.setStroke(new BasicStroke(1));
		g2d.dispose();
		return toBytes(image);
	}

	/**
	 * 以自定义的底图生成圆形印章，会居中
	 * @param companyName 企业名称
	 * @param centerName 中心名称
	 * @return
	 * @throws IOException
	 */
	public static byte[] createCircleSealImgInBaseImg(String companyName, String centerName) throws IOException{
		//印章图片大小(宽、高)
		BufferedImage image = null;
		// A null companyName skips all drawing and the method returns null. Otherwise it draws
		// onto the "1.bmp" resource next to Config, with the centre fixed at (240, 240) and radius
		// 210 rather than taken from the image size.
		if (companyName != null){
			int center_x = 240; //椭圆中心x坐标
			int center_y = 240; //椭圆中心y坐标
			int radius = 210;
			// If the resource is missing, the stream is null and ImageIO.read throws
			// IllegalArgumentException.
			InputStream base = Config.class.getResourceAsStream("1.bmp");
			image = ImageIO.read(base);
			base.close();
			int imgWidth = image.getWidth(null);
			int imgHeight = image.getHeight(null);
			Graphics2D g2 = image.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.RED);
			g2.setFont(new Font("宋体",Font.BOLD,45));
			//画大圆中心文字--中心名称
			if (centerName!=null) {
				double[] orgNameWidthAndHeight = getTextWidthAndHeight(centerName,g2);
				int orgNameX =(int)(imgWidth - orgNameWidthAndHeight[0])/2;
				int orgNameY = 400;
				g2.drawString(centerName, orgNameX, orgNameY);
			}
			//画公司名称
			String[] companyNameString = (" " + companyName).split(""); //去掉数组开头空字符串
			String[] comp = new String[companyNameString.length-1];
			System.arraycopy(companyNameString, 1, comp, 0, companyNameString.length-1);
			int charNum = comp.length;
			int fontsize = 50;
			Font f = new Font("宋体",Font.BOLD,fontsize);
			FontRenderContext context = g2.getFontRenderContext();
			Rectangle2D bounds = f.getStringBounds(companyName, context);
			double charWidth = bounds.getWidth()/charNum;
			double ascent = -bounds.getY();
			int first = 0;
			int second = 0;
			boolean odd = false;
			if(charNum%2==1){
				first = (charNum-1)/2;
				odd = true;
			}else{
				first = charNum/2-1;
				second = charNum/2;
				odd = false;
			}
			double radius2 = radius - ascent; //-bounds.getY()是文字最高处（天到地球的距离）
			double x_pos = center_x;
			double y_pos = center_y-radius+ascent;
			double angle = 2;
			// Shorter names get wider spacing: 15 or more characters use 1.5 times the chord
			// angle, 10 to 14 use 2 times, and 2 to 9 use 3 times. With one character only the top
			// glyph is drawn, so the default 2 is never used for a position.
			if(15<=charNum){//角度
				angle = 1.5 * asin(charWidth/(2 * radius2));
			}else if(10<=charNum&&charNum<15){
				angle = 2 * asin(charWidth/(2 * radius2));
			}else if(2<=charNum&&charNum<10){
				angle = 3 * asin(charWidth/(2 * radius2));
			}
			if(odd){
				g2.setFont(f);
				g2.drawString(comp[first], (float) (x_pos-charWidth/2), (float) y_pos);
				for(int i=first+1;i<charNum;i++){
					double aa = (i-first)*angle;
					double ax = radius2*sin(aa);
					double ay = radius2-radius2*cos(aa);
					AffineTransform transform = AffineTransform.getRotateInstance(aa);
					Font f2 = f.deriveFont(transform);
					g2.setFont(f2);
					g2.drawString(comp[i], (float) (x_pos+ax-charWidth/2*cos(aa)), (float) (y_pos+ay-charWidth/2*sin(aa)));
				}
				for(int i=first-1;i>-1;i--){
					double aa = (first-i)*angle;
					double ax = radius2*sin(aa);
					double ay = radius2-radius2*cos(aa);
					AffineTransform transform = AffineTransform.getRotateInstance(-aa);
					Font f2 = f.deriveFont(transform);
					g2.setFont(f2);
					g2.drawString(comp[i], (float) (x_pos-ax-charWidth/2*cos(aa)), (float) (y_pos+ay+charWidth/2*sin(aa)));
				}
			}else{
				for(int i=second;i<charNum;i++){
					double aa = (i-second+.5)*angle;
					double ax = radius2*sin(aa);
					double ay = radius2-radius2*cos(aa);
					AffineTransform transform = AffineTransform.getRotateInstance(aa);
					Font f2 = f.deriveFont(transform);
					g2.setFont(f2);
					g2.drawString(comp[i], (float) (x_pos+ax-charWidth/2*cos(aa)), (float) (y_pos+ay-charWidth/2*sin(aa)));
				}
				for(int i=first;i>-1;i--){
					double aa = (first-i+.5)*angle;
					double ax = radius2*sin(aa);
					double ay = radius2-radius2*cos(aa);
					AffineTransform transform = AffineTransform.getRotateInstance(-aa);
					Font f2 = f.deriveFont(transform);
					g2.setFont(f2);
					g2.drawString(comp[i], (float) (x_pos-ax-charWidth/2*cos(aa)), (float) (y_pos+ay+charWidth/2*sin(aa)));
				}
			}
			g2.dispose();
		}
		// toBytes encodes the drawn base image as PNG.
		return image == null ? null : toBytes(image);
	}
	
	/**
	 * 绘制矩形印章
	 * @param imgWidth
	 * @param imgHeight
	 * @param sealName
	 * @param fontSize
	 * @return
	 */
	public static byte[] drawRectangleSealImg(int imgWidth, int imgHeight, String sealName, int fontSize){
		// The drawing is delegated to a RectangleSealDrawUtil. generate encodes it as BMP with
		// resolution metadata and returns null on any failure.
		SealDraw sealDraw = new RectangleSealDrawUtil(imgWidth,imgHeight,sealName,fontSize);
		return generate(sealDraw);
	}
	
	/**
	 * 绘制矩形印章并输出到文件
	 * @param imgWidth
	 * @param imgHeight
	 * @param sealName
	 * @param fontSize
	 * @param filePath
	 */
	public static void drawRectangleSealImg(int imgWidth, int imgHeight, String sealName, int fontSize, String filePath){
		// Unlike the byte-returning overload, this path throws IllegalStateException when drawing
		// or writing fails.
		SealDraw sealDraw = new RectangleSealDrawUtil(imgWidth,imgHeight,sealName,fontSize);
		generate(sealDraw,filePath);
	}
	
	private static void generate(SealDraw sealDraw,String filePath){
		InputStream in = null;
		try {
			// A null drawing throws here, and the catch turns it into IllegalStateException.
			BufferedImage image = sealDraw.draw();
			if (image == null) {
				throw new NullPointerException("draw's image is null");
			}
			// Uses the jai-imageio BMP writer directly so the pixels-per-metre fields in
			// BMPMetadata go into the file.
			BMPImageWriter writer = new BMPImageWriter(new BMPImageWriterSpi());
			BMPMetadata metadata = new BMPMetadata();
			// 像素之间的比例，用于设置输出图片的分辨率，越这个值越大，分辨率越高，占用内存就越大
			int xPixelsPerMeter = 5905;
			int yPixelsPerMeter = 5905;
			metadata.xPixelsPerMeter = xPixelsPerMeter;
			metadata.yPixelsPerMeter = yPixelsPerMeter;
			Node node = metadata.getAsTree("javax_imageio_1.0");
			metadata.setFromTree("javax_imageio_1.0", node);
			File file = new File(filePath);
			FileImageOutputStream output = new FileImageOutputStream(file);
			writer.setOutput(output);
			writer.write(new IIOImage(image, null, metadata));
			writer.dispose();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("印章图片生成失败", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static byte[] generate(SealDraw sealDraw){
		InputStream in = null;
		FileImageOutputStream output = null;
		File tempFile = null;
		try {
			BufferedImage image = sealDraw.draw();
			if (image == null) {
				throw new NullPointerException("draw's image is null");
			}
			BMPImageWriter writer = new BMPImageWriter(new BMPImageWriterSpi());
			BMPMetadata metadata = new BMPMetadata();
			// 像素之间的比例，用于设置输出图片的分辨率，越这个值越大，分辨率越高，占用内存就越大
			int xPixelsPerMeter = 5905;
			int yPixelsPerMeter = 5905;
			metadata.xPixelsPerMeter = xPixelsPerMeter;
			metadata.yPixelsPerMeter = yPixelsPerMeter;
			Node node = metadata.getAsTree("javax_imageio_1.0");
			metadata.setFromTree("javax_imageio_1.0", node);
			// The BMP is written to a temp file and read back into memory.
			tempFile = File.createTempFile("temp", ".bmp");
			output = new FileImageOutputStream(tempFile);
			writer.setOutput(output);
			writer.write(new IIOImage(image, null, metadata));
			writer.dispose();
			in = new FileInputStream(tempFile);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			bao.write(buffer);
			bao.flush();
			bao.close();
			return bao.toByteArray();
		} catch (Exception e) {
			// Any failure, including a null drawing, is printed and ends in the null return below.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (output != null) {
					output.close();
				}
				// The temp file is deleted in finally, on success and on failure.
				if (tempFile != null) {
					tempFile.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static byte[] toBytes(BufferedImage image){
		byte[] bytes = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG keeps the alpha of translucent seal images. The result is null if encoding
			// throws.
			ImageIO.write(image, "PNG", os);
			bytes = os.toByteArray();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static void main(String[] args) {
		// Only prints a message; it creates no seal.
		System.out.println("============已生成印章");
	}
}
