/*
 * Builds seal images as byte arrays and can write them to a file. The byte[]-returning
 * drawCircleSealImg, drawDoubleSealImg and drawRectangleSealImg overloads each construct a
 * SealDraw subclass, using either caller-supplied or built-in layout values, and pass it to
 * generate. generate calls draw() and encodes the result as BMP through a temporary file. The void
 * overloads call those builders and copy the bytes to a file path. createDoubleSealImg instead
 * paints an oval seal directly with Java 2D and returns PNG bytes via toBytes, using
 * getTextWidthAndHeight to centre its text lines.
 */
package com.dratetro.pdfsign.seal.draw;

import com.github.jaiimageio.impl.plugins.bmp.BMPImageWriter;
import com.github.jaiimageio.impl.plugins.bmp.BMPImageWriterSpi;
import com.github.jaiimageio.impl.plugins.bmp.BMPMetadata;
import com.dratetro.seal.draw.SealDraw;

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
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * @ClassName ImageProcess
 * @Description 生成图片文件并写入文件
 **/
public class ImageProcess {
    /**
     * Used only by createDoubleSealImg, to log glyph positions and angles.
     */
    private static final Logger logger = Logger
            .getLogger(ImageProcess.class);

    /**
     * Encodes the image as PNG in memory. On an IOException the stack trace is printed and null is
     * returned instead of an exception, so callers receive null on failure.
     */
    public static byte[] toBytes(BufferedImage bf) {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(bf, "PNG", baos);
            result = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Demo entry point: prints the length of the top text, then renders a circle seal with it to a
     * fixed local BMP path.
     */
    public static void main(String args[]){

        String sealName = "哈哈哈哈哈哈哈哈哈哈哈哈哈";
        System.out.println("sealName=" + sealName.length());
        drawCircleSealImg(sealName, "业务专用章", "电子印章", "C:\\Users\\Administrator\\Desktop\\test\\jgywzyz.bmp");
    }

    /**
     * Renders the rectangular seal for name and copies its bytes to filePath in 3000-byte chunks.
     * IOExceptions are only printed, not rethrown.
     */
    private static void drawRectangleSealImg(String name, String filePath){
        byte[] bytes = drawRectangleSealImg(name);
        InputStream in = new ByteArrayInputStream(bytes);
        try {
            OutputStream out = new FileOutputStream(filePath);
            int len = 0;
            byte[] buf = new byte[3000];
            while ((len = in.read(buf, 0, 3000))!=-1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * @param topName 印章上方显示的文字
     * @param bottomName 印章下方显示的文字
     * @param centerName 印章中心的文字
     * @param filePath 印章图片存放位置
     */
    private static void drawCircleSealImg(String topName, String bottomName, String centerName, String filePath){
        // Fixed layout for a 40x40 circle seal. Color "0" and every size are forwarded unchanged
        // to RoundSealDrawUtil by the byte[] overload.
        String color = "0";

        int imgWidth = 40;
        int imgHeight = 40;
        int sealBorderWidth = 1;
        float centerBottomKerning = 13f;
        float marginTopKerning = 1f;
        float fontSize = 2.5f;
        float centerFontSize = 4f;
        float bottomFontSize = 4f;
        float starSize = 8f;

        // The byte[] overload takes its strings as (top, centre, bottom), so topName, centerName
        // and bottomName land in those slots even though this method's own parameter order
        // differs.
        byte[] bytes = ImageProcess.drawCircleSealImg(imgWidth,imgHeight,topName,centerName,bottomName,color,fontSize,starSize,centerFontSize,sealBorderWidth,bottomFontSize,centerBottomKerning,marginTopKerning);
        InputStream in = new ByteArrayInputStream(bytes);
        try {
            OutputStream out = new FileOutputStream(filePath);
            int len = 0;
            byte[] buf = new byte[3000];
            while ((len = in.read(buf, 0, 3000)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * 画章的方法
     *
     * @param topName 印章上方显示的文字
     * @param centerName 印章中心的文字
     * @param bottomName 印章下方显示的文字
     * @param filePath 印章图片存放位置
     */
    private static void drawDoubleSealImg(String topName, String centerName, String bottomName, String filePath) {

        // Same fixed values as drawDoubleSealImg(String, String): a 40x30 image, border 1, 2.5 for
        // top and centre text, 4 for bottom text, and kerning 1 on both gaps.
        int imgWidth = 40;
        int imgHeight = 30;
        int sealBorderWidth = 1;
        float centerBottomKerning = 1f;
        float marginTopKerning = 1f;
        float fontSize = 2.5f;
        float centerFontSize = 2.5f;
        float bottomFontSize = 4f;

        // Strings go to the byte[] overload in the order topName, bottomName, centerName. That
        // overload forwards its second and third strings to OvalSealDrawUtil unchanged, so this
        // order decides where each text is drawn.
        byte[] bytes = ImageProcess.drawDoubleSealImg(imgWidth, imgHeight, topName, bottomName, centerName, fontSize, centerFontSize,sealBorderWidth, bottomFontSize,marginTopKerning,centerBottomKerning);
        InputStream in = new ByteArrayInputStream(bytes);
        try {
            OutputStream out = new FileOutputStream(filePath);
            int len = 0;
            byte[] buf = new byte[3000];
            while ((len = in.read(buf, 0, 3000)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * 	//生成公章图片并写入文件
     * @param imgWidth 印章图片宽
     * @param imgHeight 印章图片高
     * @param sealBorderWidth 边框宽带
     * @param fontSize 边章字体大小
     * @param centerFontSize  中心字大小
     * @param bottomFontSize  第五排字大小
     * @param marginTopKerning  印章上方字水平间隔
     * @param centerBottomKerning  印章箱上方与中心字水平间隔
     * @param imgContent  图章上公司信息
     * @param imgContent2  公司编码
     * @param filePath 印章图片存放位置
     */
    public static void drawDoubleSealImg(int imgWidth, int imgHeight, int sealBorderWidth, float fontSize, float centerFontSize, float bottomFontSize, float marginTopKerning, float centerBottomKerning, String imgContent, String imgContent2, String filePath){

        // 生成图章
        String imgContent3 = "电子印章";

        // The fixed "电子印章" text goes in the second string slot and imgContent2 in the third, the
        // same slots drawDoubleSealImg(String, String) uses.
        byte[] resultBytes = ImageProcess.drawDoubleSealImg(imgWidth, imgHeight, imgContent, imgContent3, imgContent2,fontSize, centerFontSize, sealBorderWidth, bottomFontSize,marginTopKerning,centerBottomKerning);

        OutputStream out;
        // Unlike the private helpers, a write failure here is wrapped in IllegalStateException and
        // rethrown after its stack trace is printed.
        try {
            out = new FileOutputStream(new File(filePath));
            BufferedInputStream bufin = new BufferedInputStream(new ByteArrayInputStream(resultBytes));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bufin.read(buf)) != -1) {
                out.write(buf, 0, len);
                // Flushes after every chunk of up to 1024 bytes, so bytes reach the file as they
                // are copied.
                out.flush();
            }
            bufin.close();
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
            throw new IllegalStateException("印章图片写入失败", ex);
        }
    }
    //生成单色的圆形印章
    public static void drawCircleSealImg(int imgWidth,int imgHeight,float fontSize,float	starSize,float tabSize,float	borderWidth,float bottomFontSize,float centerBottomKerning,float marginTopKerning,String color,String imgContent,String imgContent2,String imgContent3,String filePath){

        // The caller's imgContent3 is always overwritten with the fixed text, so the passed value
        // has no effect.
        imgContent3 = "电子印章";

        // imgContent goes on top, the fixed text in the centre slot and imgContent2 at the bottom.
        // tabSize and borderWidth pass through as the centre font size and border width.
        byte[] resultBytes = ImageProcess.drawCircleSealImg(imgWidth,imgHeight,imgContent,imgContent3,imgContent2,color,fontSize,starSize,tabSize,borderWidth,bottomFontSize,centerBottomKerning,marginTopKerning);

        OutputStream out;
        try {
            out = new FileOutputStream(new File(filePath));
            BufferedInputStream bufin = new BufferedInputStream(new ByteArrayInputStream(resultBytes));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bufin.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }
            bufin.close();
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
            throw new IllegalStateException("印章图片写入失败", ex);
        }


    };


    /**
     * 返回数据图片
     *
     * @param imgContent	印章上边文字
     * @param imgContent2	印章中心文字
     * @param imgContent3	印章下边文字
     * @param fontSize	印章上边文字与下边文字大小
     * @param centerFontSize		印章中心文字大小
     * @param sealBorderWidth		印章边框宽带
     * @param bottomFontSize		印章下边文字大小
     * @param marginTopKerning	印章上边文字与下边文字间隔
     * @param  centerBottomKerning 印章中心文字与下边文字间隔
     */
    public static byte[] drawDoubleSealImg(int imgWidth, int imgHeight,  String imgContent, String imgContent2,
                                           String imgContent3, float fontSize, float centerFontSize, int sealBorderWidth, float bottomFontSize, float marginTopKerning, float centerBottomKerning){
        // Only builds the oval drawer. Rendering and BMP encoding happen in generate, so failures
        // in draw() or in writing surface as IllegalStateException.
        SealDraw sealDraw = new OvalSealDrawUtil(imgWidth, imgHeight, imgContent, imgContent2, imgContent3,fontSize,centerFontSize,sealBorderWidth,bottomFontSize,marginTopKerning,centerBottomKerning);
        return generate(sealDraw);
    }

    public static byte[] drawDoubleSealImg(String imgContent, String imgContent2){
        int imgWidth = 40;
        int imgHeight = 30;
        int sealBorderWidth = 1;
        float centerBottomKerning = 1f;
        float marginTopKerning = 1f;
        float fontSize = 2.5f;
        float centerFontSize = 2.5f;
        float bottomFontSize = 4f;
        String imgContent3 = "电子印章";
        SealDraw sealDraw = new OvalSealDrawUtil(imgWidth, imgHeight, imgContent, imgContent3, imgContent2,fontSize, centerFontSize, sealBorderWidth, bottomFontSize,marginTopKerning,centerBottomKerning);
        return generate(sealDraw);
    }

    /**
     * 返回矩形二维码用印章图片
     */
    public static byte[] drawRectangleSealImg(String sealName){
        int imgWidth = 19;
        int imgHeight = 8;
        // The font size shrinks as the name gets longer. For a 4-character name it is 19 / 4.5 ≈
        // 4.22, and for an empty name 19 / 0.5 = 38. A null sealName throws NullPointerException
        // here.
        float fontSize = (float) (imgWidth / (sealName.length() + 0.5));
        SealDraw sealDraw = new RectangleSealDrawUtil(imgWidth, imgHeight, sealName, fontSize);
        return generate(sealDraw);
    }



    /**
     * 返回图形印章
     *
     * @param  imgContent	印章上边文字
     * @param centerContent  印章中心文字
     * @param bottomContent  印章底部文字
     * @param color  印章颜色
     * @param fontSize  印章上边文字大小
     * @param  starsize  印章五角星大小
     * @param tabSize  印章中心文字大小
     * @param borderWidth  印章边框宽度
     * @param bottomFontSize  印章底部文字大小
     * @param centerBottomKerning 印章中间文字与底部文字间距
     * @param marginTopKerning 印章上边文字与印章中间文字间距
     */
    public static byte[] drawCircleSealImg(int imgWidth,int imgHeight,String imgContent,String centerContent,String bottomContent,String color,float fontSize,float starsize,float tabSize,float borderWidth,float bottomFontSize,float centerBottomKerning,float marginTopKerning){
        // color is a string forwarded untouched to RoundSealDrawUtil, together with the star size
        // and the other layout values.
        SealDraw sealDraw = new RoundSealDrawUtil (imgWidth,imgHeight,imgContent, centerContent, bottomContent, color,fontSize,starsize,tabSize,borderWidth,bottomFontSize,centerBottomKerning,marginTopKerning);
        return generate(sealDraw);
    }

    public static byte[] drawCircleSealImg(String imgContent, String imgContent2, String imgContent3){

        // Same defaults as the private circle helper, except that bottomFontSize is 5 here instead
        // of 4.
        int imgWidth = 40;
        int imgHeight = 40;
        String color = "0";
        float fontSize = 2.5f;
        float starSize = 8f;
        float centerFontSize = 4f;
        int sealBorderWidth = 1;
        float bottomFontSize = 5f;
        float centerBottomKerning = 13f;
        float marginTopKerning = 1f;

        SealDraw sealDraw = new RoundSealDrawUtil(imgWidth,imgHeight,imgContent, imgContent2, imgContent3, color,fontSize,starSize,centerFontSize,sealBorderWidth,bottomFontSize,centerBottomKerning,marginTopKerning);

        return generate(sealDraw);

    }

    /**
     * Renders the drawer and rejects a null image. It writes the image as BMP with resolution
     * metadata to a temp file, reads that file back into memory, and closes the streams and
     * deletes the file in finally. Every exception, including the null-image one, is rethrown as
     * IllegalStateException.
     */
    private static byte[] generate(SealDraw sealDraw) {
        InputStream in = null;
        FileImageOutputStream output = null;
        File tempFile = null;
        try {
            BufferedImage image = sealDraw.draw();
            if (image == null) {
                throw new NullPointerException("draw's image is null");
            }
            BMPImageWriter bmpImageWriter = new BMPImageWriter(new BMPImageWriterSpi());

            /**设置图片分辨率**/
            BMPMetadata metadata = new BMPMetadata();
            // Both axes get the same pixels-per-meter value.
            int xPixelsPerMeter = 5905;
            int yPixelsPerMeter = 5905;
            metadata.xPixelsPerMeter = xPixelsPerMeter;
            metadata.yPixelsPerMeter = yPixelsPerMeter;
            // Exports the metadata as the standard javax_imageio_1.0 tree and sets it back from
            // that tree, before the metadata is attached to the IIOImage below.
            Node node = metadata.getAsTree("javax_imageio_1.0");
            metadata.setFromTree("javax_imageio_1.0", node);

            // The BMP writer needs an output target, so it writes to this temp file, which the
            // finally block deletes.
            tempFile = File.createTempFile("temp",".bmp");

            /**写入图片制式**/
            output = new FileImageOutputStream(tempFile);
            bmpImageWriter.setOutput(output);
            bmpImageWriter.write(new IIOImage(image, null, metadata));
            // The writer is disposed before the file is read back. The output stream itself is
            // closed only in finally.
            bmpImageWriter.dispose();

            in = new FileInputStream(tempFile);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The buffer is sized from available() and filled by a single read. The bytes are then
            // copied through a ByteArrayOutputStream to produce the returned array.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            bao.write(bytes);
            bao.flush();
            bao.close();
            return bao.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("印章图片生成失败", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (output != null) {
                    output.close();
                }
                if (tempFile != null) {
                    tempFile.delete();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paints a 450x336 translucent oval seal: a 12-pixel red border, the fixed tax text below
     * centre, orgCode at the centre, and orgname spread from left over the top to the right. It
     * returns PNG bytes from toBytes rather than going through generate.
     */
    public static byte[] createDoubleSealImg(String orgname, String orgCode) throws Exception {
        String orgtax = "涉税专用章";

        //印章图片宽和高
        int W = 450;
        int H = 336;
        //图片中心
        int x = W / 2;
        int y = H / 2;
        int r = 90;
        //椭圆的长和短半轴
        int a = x - 50;
        // a = 225 − 50 = 175 and b = 122 are the horizontal and vertical semi-axes used to place
        // name characters on an ellipse centred at (225, 168).
        int b = 122;
        double qj = 0.19634954084936207;
        BufferedImage srcImage = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        // 1.1 重置图片为透明背景
        Graphics2D g2d = srcImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // The RGB image only supplies a device configuration. It is replaced by a compatible
        // TRANSLUCENT image so that unpainted areas stay transparent, and the first Graphics2D is
        // disposed before a new one is taken.
        srcImage = g2d.getDeviceConfiguration()
                .createCompatibleImage(W, H, Transparency.TRANSLUCENT);
        g2d.dispose();
        g2d = srcImage.createGraphics();

        g2d.setBackground(Color.red);
        g2d.setPaint(Color.red);
        g2d.setFont(new Font("宋体", Font.BOLD, 21));
        //画圆
        int thick = 12;
        g2d.setStroke(new BasicStroke(thick, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
        // The stroke is centred on the outline, so offsetting by thick/2 and shrinking by thick
        // keeps it inside the image: the oval spans x 6..444 and y 6..330.
        g2d.drawOval(0 + thick / 2, 0 + thick / 2, W - thick, H - thick);
        g2d.setFont(new Font("宋体", Font.PLAIN, 42));
        if (orgtax != null) {
            //取文字长度范围
            double domains[] = getTextWidthAndHeight(orgtax, g2d);
            int domainsX = (int) (W - domains[0]) / 2;
            // The text is centred horizontally. Its baseline sits 336/5 = 67 pixels lower than a
            // vertically centred baseline would be.
            int domainsY = (int) ((H + domains[1]) / 2 + H / 5);
            g2d.drawString(orgtax, domainsX, domainsY);
        }
        g2d.setFont(new Font("Arial", Font.BOLD, 36));
        // orgCode is optional; when it is null, no centre text is drawn.
        if (orgCode != null) { //取编码长度范围
            double domains[] = getTextWidthAndHeight(orgCode, g2d);
            int domainsX = (int) (W - domains[0]) / 2;
            int domainsY = (int) (H + domains[1]) / 2;
            g2d.drawString(orgCode, domainsX, domainsY);
        }
        //拆分成单字，第一个元素按空串处理并去掉
        String orgname2[] = (" " + orgname).split("", 0);
        String n[] = new String[orgname2.length - 1];
        System.arraycopy(orgname2, 1, n, 0, orgname2.length - 1);
        //公司名称字的个数
        int len = n.length;
        //初始化字体
        int pp = 42;
        Font font = new Font("宋体", Font.BOLD, pp);
        FontRenderContext context = g2d.getFontRenderContext();
        // Bounds are measured with the unrotated 42-point bold font. widthf is the average
        // character width and re is the distance from baseline to the top of the bounds.
        Rectangle2D bounds = font.getStringBounds(orgname, context);

        double widthf = bounds.getWidth() / len;
        double re = -bounds.getY();
        double w = r - re;
        double xx = x;
        //y为公司字的中心
        double yy = y - r + re;
        //每个字之间相对于中点的夹角
        double jie = 2 * Math.asin(widthf / (2 * w));
        //第一个字的位置角度
        double start = 255;
        //相邻两字之间的角度
        double step = 195f / (orgname2.length - 2);
        // step is 195 / (len − 1), and start is advanced len − 1 times in total, so the last
        // character ends at 255 + 195 = 450 degrees. For example, 6 characters give a step of 39.
        double stepRad = Math.toRadians(step);
        double rad2 = Math.toRadians(start);
        // The position angle is the text angle minus 90 degrees. For the first character, 165
        // degrees gives x1 = 175·cos165 ≈ −169 and y1 = 122·sin165 ≈ 32 in y-down coordinates, so
        // it is drawn near (56, 200).
        double rad1 = Math.toRadians(start - 90);
        //椭圆方程式求第一个字的位置
        double x1 = a * Math.cos(rad1);
        double y1 = b * Math.sin(rad1);
        AffineTransform transform = AffineTransform.getRotateInstance(rad2);
        Font f2 = font.deriveFont(transform);
        g2d.setFont(f2);
        g2d.drawString(orgname2[1], (float) (x + x1), (float) (y + y1));
        logger.info("x1:" + (x + x1));
        logger.info("y1:" + (y + y1));
        start += step;
        logger.info("jie2:" + start);
        logger.info(start);
        //第二个字的位置与旋转角度
        rad2 = Math.toRadians(start + 10);
        rad1 = Math.toRadians(start - 90 - 1);
        double x2 = a * Math.cos(rad1);
        double y2 = b * Math.sin(rad1);
        transform = AffineTransform.getRotateInstance(rad2);
        logger.info(rad2);
        f2 = font.deriveFont(transform);
        g2d.setFont(f2);
        g2d.drawString(orgname2[2], (float) (x + x2), (float) (y + y2));
        // Each later position comes from the previous two via cos((k+1)θ) = 2cosθ·cos(kθ) −
        // cos((k−1)θ), and the same identity for sin, with θ = step. No angle is recomputed per
        // character.
        for (int i = 3; i < orgname2.length; i++) {
            //由前两个字的位置推算下一个字的位置
            double x3 = 2 * x2 * Math.cos(stepRad) - x1;
            double y3 = 2 * y2 * Math.cos(stepRad) - y1;
            start += step;
            //每个字相对于Y轴的旋转角度
            double langle = start;
            // Inside the loop i < orgname2.length holds, so the rotation is start plus the number
            // of indices still left. For 6 characters, i = 3 gives start + 4. The last character's
            // rotation is then fixed at 105 degrees.
            if (i < orgname2.length) {
                langle = start + orgname2.length - i;
            } else if (i > orgname2.length) {
                langle = start + i - orgname2.length / 2;
            }
            if (i == orgname2.length - 1) {
                langle = 105;
            }
            rad2 = Math.toRadians(langle);
            transform = AffineTransform.getRotateInstance(rad2);
            f2 = font.deriveFont(transform);
            g2d.setFont(f2);
            g2d.drawString(orgname2[i], (float) (x3 + x), (float) (y3 + y));
            // Shifts the two-point window forward so the next iteration extends from the two most
            // recent positions.
            x1 = x2;
            y1 = y2;
            x2 = x3;
            y2 = y3;
        }
        g2d.setColor(new Color(255, 0, 0));
        BasicStroke stroke = new BasicStroke(1f);
        g2d.setStroke(stroke);

        g2d.dispose();
        // PNG encoding happens here. toBytes yields null instead of throwing if encoding fails.
        return toBytes(srcImage);
    }

    /**
     * 测量文字宽度高度
     */
    public static double[] getTextWidthAndHeight(String strings, Graphics2D g2d) {
        // Measures with the font currently set on g2d, so callers must set the font first. Returns
        // {width, height} of the logical string bounds.
        Font font = g2d.getFont();
        Rectangle2D rectangle2D = font.getStringBounds(strings, g2d.getFontRenderContext());
        double strWidth = rectangle2D.getWidth();
        double strHeight = rectangle2D.getHeight();
        return new double[]{strWidth, strHeight};
    }


}
