/*
 * Drives one stamping session on one PDF: an init overload opens a PdfReader and a PdfStamper over
 * an output stream, the add methods place seals, text, images, barcodes and watermarks, a sign
 * method or signAndGetPdfHash finishes or prepares the signature, and close() writes and releases
 * everything. The addSeal, addSealText and addMuPageSeal overloads queue sign beans on the shared
 * appearance sap, while addText, addAnnotation, addImage, addBarcode, addWaterMark and
 * addMuPageSealByImg draw straight onto page over-content. Keyword variants first run findKeyWord
 * over every page and turn each hit into page coordinates. Locate mode, offsets and opType are
 * instance state read by later calls, so they must be set before those calls. The static methods
 * work on files by path and touch no instance state.
 */
package com.dratetro.pdfsign;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.io.RASInputStream;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BarcodeCodabar;
import com.itextpdf.text.pdf.BarcodePDF417;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfGState;
import com.dratetro.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.dratetro.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.parser.ContentByteUtils;
import com.itextpdf.text.pdf.parser.PdfContentStreamProcessor;
import com.itextpdf.text.pdf.qrcode.EncodeHintType;
import com.itextpdf.text.pdf.qrcode.ErrorCorrectionLevel;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.TSAClient;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;
import com.dratetro.pdfsign.bean.ImageSignBean;
import com.dratetro.pdfsign.bean.SealPosition;
import com.dratetro.pdfsign.bean.SignBean;
import com.dratetro.pdfsign.bean.TextLocal;
import com.dratetro.pdfsign.bean.TextSignBean;
import com.dratetro.pdfsign.cert.CertSource;
import com.dratetro.pdfsign.external.FindAllTextListener;
import com.dratetro.pdfsign.server.SignOneServerSignature;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;
import com.dratetro.pdfsign.util.FileUtil;
import com.dratetro.pdfsign.util.ImageProcess;
import com.dratetro.pdfsign.util.Log4jLoader;
import com.dratetro.pdfsign.util.MyArraysUtil;
import com.dratetro.pdfsign.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 功能描述:<br> PDF签章系统入口类
 * 
 */
public class SealControl {

    /**
     * 静态代码块，用来初始化Log4j 和 BouncyCastle 的 provider
     */
    static {
        // Log4j is loaded only when USE_LOG4J is true. The provider registered below is also what
        // the "BC" provider name resolves to when verifySignOnline creates its message digest.
        if (Config.getBooleanValue("USE_LOG4J")) {
            Log4jLoader.loadLog4j();
        }
        // 注册BouncyCastle的provider，签名、摘要及时间戳等功能需要使用
        Security.addProvider(new BouncyCastleProvider());
    }
    /**
     * Log4j 日志
     */
    private static final Logger logger = Logger.getLogger(SealControl.class);

    /**
     * PDF阅读器
     */
    private PdfReader pdfReader;
    /**
     * 操作文档相关参数的控制类
     */
    private PdfStamper pdfStamper;
    /**
     * 生成的签章后pdf文档输出流
     */
    private OutputStream signedPdfOS;
    /**
     * 生成的签章后pdf文档绝对路径
     */
    private String signedPdfPath;
    /**
     * 操作类型，默认为1
     */
    private String opType = "1";

    /**
     * 设置操作类型
     * 
     * @param opType 操作类型
     * @return 当前对象
     */
    public SealControl setOpType(String opType) {
        // opType is read only by generateAztSignDoc. There the value "3" trims the bean list to
        // its first seal, and the value is written as the OpType attribute. Returning this lets
        // the call chain directly onto construction.
        this.opType = opType;
        return this;
    }

    /**
     * 签章外观
     */
    private PdfSignatureAppearance sap;

    /**
     * AztSign xml 文档
     */
    private Document aztSignDoc;

    /**
     * 印章定位模式
     */
    private int locateMode;
    /**
     * 印章左偏移量
     */
    private int leftOffset;
    /**
     * 印章上偏移量
     */
    private int upOffset;

    /**
     * 将待签文档与签章后文档分为两个路径，当待签文档不存在时，返回的错误信息为"3"
     * 
     * @param pdfPath
     *            待签章文档绝对路径
     * @param signedPdfPath
     *            签章后pdf文档绝对路径
     * @param isIncludeSign
     *            是否进行数字签名
     * @return "0" 成功，"3" 待签文档不存在，"4" 保存路径不存在，"99" 异常
     */
    public String init(String pdfPath, String signedPdfPath, boolean isIncludeSign) {
        // Delegates with a null password. The stream overload treats a null or empty password the
        // same way and uses the password-less PdfReader constructor.
        return this.init(pdfPath, signedPdfPath, null, isIncludeSign);
    }

    /**
     * 将待签文档与签章后文档分为两个路径，当待签文档不存在时，返回的错误信息为"3"，支持有密码的PDF
     * 
     * @param pdfPath
     *            待签章文档的绝对路径
     * @param signedPdfPath
     *            签章后pdf文档绝对路径
     * @param pdfPassword
     *            待签章文档密码
     * @param isIncludeSign
     *            是否进行数字签名
     * @return "0" 成功，"3" 待签文档不存在，"4" 保存路径不存在，"99" 异常
     */
    public String init(String pdfPath, String signedPdfPath, byte[] pdfPassword, boolean isIncludeSign) {
        // 待签文档不存在
        if (!new File(pdfPath).exists()) {
            // The existence check comes before any stream is opened, so a missing source returns
            // "3" without creating or truncating the file at signedPdfPath.
            logger.info("待签章文件不存在，文件路径：" + pdfPath);
            return "3";
        }
        // Only this overload sets signedPdfPath. signWithServer's AztSign branch later takes the
        // file name from it, so that branch needs a session opened by path.
        this.signedPdfPath = signedPdfPath;
        logger.info("待签章文件路径：" + pdfPath + "," + "签章后文件路径：" + signedPdfPath);
        String result = "99";
        InputStream is = null;
        FileOutputStream fos = null;
        // The stream overload catches its own exceptions and returns "99" itself. So the
        // FileNotFoundException branch below sees only failures to open the two file streams, for
        // example a missing parent directory of signedPdfPath, and maps them to "4".
        try {
            is = new FileInputStream(pdfPath);
            fos = new FileOutputStream(signedPdfPath);
            result = this.init(is, fos, pdfPassword, isIncludeSign);
        } catch (FileNotFoundException e) {
            logger.error("签章完成后文件的保存路径不存在。");
            result = "4";
        } catch (Exception e) {
            logger.error("签章初始化异常");
            logger.error(CommonUtil.getExceptionInfo(e));
            result = "99";
        } finally {
            // 输出流在close()中关闭
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 通过InputStream方式读取待签章PDF
     * 
     * @param pdfInputStream
     *            pdf文档输入流
     * @param pdfOutputStream
     *            签章后文档数据输出流
     * @param pdfPassword
     *            待签章文档密码
     * @param isIncludeSign
     *            是否包含数字签名
     * @return "0" 成功，"99" 异常
     */
    public String init(InputStream pdfInputStream, OutputStream pdfOutputStream, byte[] pdfPassword, boolean isIncludeSign) {
        String result = "99";
        try {
            logger.info("初始化PDF阅读器");
            // The output stream is stored before the reader is built, so close() can still release
            // it even if reader or stamper construction fails below.
            signedPdfOS = pdfOutputStream;
            // A null password and a zero-length array both select the plain constructor. For
            // example, new byte[0] behaves exactly like passing no password.
            if (pdfPassword != null && pdfPassword.length > 0) {
                pdfReader = new PdfReader(pdfInputStream, pdfPassword);
            } else {
                pdfReader = new PdfReader(pdfInputStream);
            }
            logger.info("初始化PDF阅读器成功");
            // Any exception from stamper creation lands in the catch below and leaves result at
            // "99". pdfReader may already be set by then, and close() will still close it.
            createPdfStamper(isIncludeSign, signedPdfOS);
            result = "0";
        } catch (Exception e) {
            logger.error("初始化PDF阅读器异常");
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return result;
    }

    /**
     * 创建PdfStamper
     * 
     * @param isIncludeSign
     *            是否包含数字签名
     * @param os
     *            签章后文档数据输出流
     */
    private void createPdfStamper(boolean isIncludeSign, OutputStream os) throws DocumentException, java.io.IOException {
        try {
            logger.info("初始化 PdfStamper 对象");
            // Only this branch creates sap. With isIncludeSign false, sap stays null, so the
            // addSeal, addSealText and addMuPageSeal overloads return their error result. Methods
            // that draw on over-content work in both modes.
            if (isIncludeSign) {
                // 配置USE_TEMP_FILE时使用临时文件
                File tempFile = null;
                // With USE_TEMP_FILE on, createSignature gets a random ten-character file name
                // inside java.io.tmpdir. Otherwise it gets null, which iText takes as building the
                // signed document in memory.
                if (Config.getBooleanValue("USE_TEMP_FILE")) {
                    tempFile = new File(System.getProperty("java.io.tmpdir"), CommonUtil.randomString(10));
                }
                // '\0' keeps the source PDF version, and the final true selects append mode. The
                // output is then an incremental update, so earlier revisions, including existing
                // signatures, keep their original bytes.
                pdfStamper = PdfStamper.createSignature(pdfReader, os, '\0', tempFile, true);
                // 获取相关的签章外观参数
                sap = new PdfSignatureAppearance(pdfStamper.getSignatureAppearance());
                // 清空签名附加信息
                sap.setReason("");
                sap.setLocation("");
                sap.setContact("");
                sap.setLayer2Text("");
                sap.setLayer4Text("");
                sap.setSignatureCreator("");
                // SEAL_IMG_OPACITY defaults to "1". A non-numeric value throws
                // NumberFormatException, which this method does not catch; it reaches the stream
                // init's catch, and init returns "99".
                sap.setOpacity(Float.valueOf(Config.getValue("SEAL_IMG_OPACITY", "1")));
            } else {
                // A plain stamper has no signature appearance, so only the methods that draw
                // through getOverContent can be used in this mode.
                pdfStamper = new PdfStamper(pdfReader, os);
            }
            logger.info("初始化 PdfStamper 对象成功");
        } catch (DocumentException e) {
            logger.error("初始化 PdfStamper 对象失败");
            logger.error(CommonUtil.getExceptionInfo(e));
            // Rethrown after logging so that init can report the failure as "99".
            throw e;
        } catch (java.io.IOException e) {
            logger.error("初始化 PdfStamper 对象失败");
            logger.error(CommonUtil.getExceptionInfo(e));
            throw e;
        }
    }

    /**
     * 关闭流 资源释放
     */
    public void close() {
        try {
            // The stamper is closed first because closing it writes the finished document into
            // signedPdfOS. Closing the stream earlier would cut that output short. Each step is
            // guarded on its own, so a failure here still lets the stream and the reader be
            // closed.
            if (pdfStamper != null) {
                pdfStamper.close();
                logger.info("关闭签名对象");
            }
        } catch (Exception e) {
            logger.error("关闭签名对象失败");
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        // 在最后一步关闭流
        CommonUtil.close(signedPdfOS);

        try {
            // The reader is released last, after the stamper that was reading from it has
            // finished.
            if (pdfReader != null) {
                pdfReader.close();
                logger.info("关闭PDF阅读器");
            }
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
    }

    /**
     * 添加图片
     * 
     * @param sealImgBytes
     *            印章图片字节
     * @param keyText
     *            文档中的关键字
     * @param opacity
     *            透明度
     * @return "7":该文档并未找到关键字 "0"：一切正常 "99"：添加过程中发生未知异常
     */
    public String addSeal(byte[] sealImgBytes, String keyText, float opacity) {
        // The result is overwritten on each match, so the returned code reflects only the last
        // keyword hit.
        String result = "99";
        try {
            // 寻找多个关键字
            List<TextLocal> allTextLocal = findKeyWord(keyText);
            // A null or empty match list returns "7" straight away and skips the closing log line.
            if (allTextLocal != null && allTextLocal.size() > 0) {
                for (TextLocal textLocal : allTextLocal) {
                    // The seal is anchored at the end of the keyword at the keyword's own y. For
                    // example, a hit at x 100 with length 40 gives x 140.
                    float x = textLocal.getX() + textLocal.getLength();
                    result = addSeal(sealImgBytes, x, textLocal.getY(), textLocal.getPageNum(), opacity);
                }
            } else {
                logger.info("未匹配到关键字");
                result = "7";
                return result;
            }
        } catch (Exception e) {
            // 添加过程中发生未知异常
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addSeal:" + result);
        return result;
    }

    /**
     * 添加图片（带X，Y偏移量）
     * 
     * @param sealImgBytes
     *            印章图片字节
     * @param keyText
     *            关键字
     * @param xOffset
     *            图片相对于文本的x偏移量
     * @param yOffset
     *            图片相对于文本的y偏移量
     * @param opacity
     *            透明度
     * @return "7":该文档并未找到关键字 "0"：一切正常 "99"：添加过程中发生未知异常
     */
    public String addSeal(byte[] sealImgBytes, String keyText, float xOffset, float yOffset, float opacity) {
        String result = "99";
        try {
            // 寻找多个关键字
            List<TextLocal> allTextLocal = findKeyWord(keyText);
            if (allTextLocal != null && allTextLocal.size() > 0) {
                for (TextLocal textLocal : allTextLocal) {
                    // Offsets are added after anchoring at the keyword's end. For example, hit x
                    // 100, length 40 and xOffset 10 give 150, and hit y 500 with yOffset -20 gives
                    // 480.
                    float x = textLocal.getX() + textLocal.getLength() + xOffset;
                    float y = textLocal.getY() + yOffset;
                    result = addSeal(sealImgBytes, x, y, textLocal.getPageNum(), opacity);
                }
            } else {
                logger.info("未匹配到关键字");
                result = "7";
                return result;
            }
        } catch (Exception e) {
            // 添加过程中发生未知异常
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addSeal:" + result);
        return result;
    }

    /**
     * 添加图片（多关键字）
     * 
     * @param sealImgBytes
     *            印章图片字节
     * @param keyText
     *            关键字
     * @param index
     *            第几个关键字，从1开始；负数表示倒数第几个；0表示第一个
     * @return "7":该文档并未找到关键字 "0"：一切正常 "99"：添加过程中发生未知异常
     */
    public String addSeal(byte[] sealImgBytes, String keyText, int index, float opacity) {
        String result = "99";
        try {
            // 寻找多个关键字
            List<TextLocal> allTextLocal = findKeyWord(keyText);
            if (allTextLocal != null && allTextLocal.size() > 0) {
                // index 2 maps to list slot 1, and index 0 maps to slot 0. With five matches,
                // index -1 maps to slot 4. Index 7 or -6 with five matches gives a slot outside
                // the list; get throws IndexOutOfBoundsException, the catch logs it, and the
                // result stays "99".
                int newIndex = 0;
                if (index > 0) {
                    newIndex = index - 1; // 负数从最后一个关键字倒数
                } else if (index < 0) {
                    newIndex = allTextLocal.size() + index;
                }
                TextLocal textLocal = allTextLocal.get(newIndex);
                if (textLocal != null) {
                    float x = textLocal.getX() + textLocal.getLength();
                    result = addSeal(sealImgBytes, x, textLocal.getY(), textLocal.getPageNum(), opacity);
                }
            } else {
                logger.info("未匹配到关键字");
                result = "7";
            }
        } catch (Exception e) {
            // 添加过程中发生未知异常
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return result;
    }

    /**
     * 在指定页盖印章 (带透明度)
     * 
     * @param sealImgBytes
     *            印章图片字节数据
     * @param xPosition
     *            印章图片在指定页上的x坐标
     * @param yPosition
     *            印章图片在指定页上的y坐标
     * @param pageNum
     *            指定页，从1开始
     * @param opacity
     *            透明度
     * @return "0" 成功，"99" 异常
     */
    public String addSeal(byte[] sealImgBytes, float xPosition, float yPosition, int pageNum, float opacity) {
        String result = "99";
        try {
            // The DPI is read from the original bytes before operateOnImage processes them.
            // IS_HOLLOW_IMAGE decides the flag passed for that processing.
            int imageDpiX = ImageProcess.getImageDpiX(sealImgBytes);
            Image image = ImageProcess.operateOnImage(sealImgBytes, Config.getBooleanValue("IS_HOLLOW_IMAGE"));
            // The position gets the image, the point and the DPI resize first. It then gets the
            // locate mode and the offsets set earlier through the setters. caculate runs after all
            // of these, and getRectangle is read only after it.
            SealPosition sealPosition = new SealPosition();
            sealPosition.setImage(image);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            sealPosition.resizeByDPI(imageDpiX);
            sealPosition.setLocateMode(locateMode);
            sealPosition.setLeftOffset(leftOffset);
            sealPosition.setUpOffset(upOffset);
            sealPosition.caculate();
            // The seal becomes an ImageSignBean queued on sap rather than being drawn on
            // over-content as addImage does, so it travels with the digital signature that the
            // sign methods create.
            SignBean signBean = new ImageSignBean(image, sealPosition.getRectangle(), pageNum);
            // 设置透明度
            sap.setOpacity(opacity);
            sap.addVisivleSignature(signBean);
            result = "0";
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return result;
    }

    /**
     * 添加印章文字
     * 
     * @param text
     *            文字数据
     * @param keyText
     *            关键字
     * @return true false
     */
    public boolean addSealText(String text, String keyText) {
        boolean result = false;
        try {
            // 寻找多个关键字
            List<TextLocal> allTextLocal = findKeyWord(keyText);
            if (allTextLocal != null && allTextLocal.size() > 0) {
                for (TextLocal textLocal : allTextLocal) {
                    // The text is centred on the keyword and the point is truncated to int. For
                    // example, a hit at x 100.6 with length 41 gives 121.1, which is passed as
                    // 121.
                    float x = textLocal.getX() + textLocal.getLength() / 2.0F;
                    result = addSealText(text, (int) x, (int) textLocal.getY(), textLocal.getPageNum());
                }
            } else {
                logger.info("未匹配到关键字");
                result = false;
                return result;
            }
        } catch (Exception e) {
            // 添加过程中发生未知异常
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addSeal:" + result);
        return result;
    }

    /**
     * 添加印章文字（多关键字）
     * 
     * @param text
     *            文字数据
     * @param keyText
     *            关键字
     * @param index
     *            第几个关键字，从1开始；负数表示倒数第几个；0表示第一个
     * @return true false
     */
    public boolean addSealText(String text, String keyText, int index) {
        boolean result = false;
        try {
            // 寻找多个关键字
            List<TextLocal> allTextLocal = findKeyWord(keyText);
            if (allTextLocal != null && allTextLocal.size() > 0) {
                int newIndex = 0;
                if (index > 0) {
                    newIndex = index - 1; // 负数从最后一个关键字倒数
                } else if (index < 0) {
                    newIndex = allTextLocal.size() + index;
                }
                TextLocal textLocal = allTextLocal.get(newIndex);
                if (textLocal != null) {
                    // This overload anchors at the keyword's end (x plus length), while the
                    // two-argument overload uses the keyword's centre.
                    float x = textLocal.getX() + textLocal.getLength();
                    result = addSealText(text, (int) x, (int) textLocal.getY(), textLocal.getPageNum());
                }
            } else {
                logger.info("未匹配到关键字");
                result = false;
                return result;
            }
        } catch (Exception e) {
            // 添加过程中发生未知异常
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addSealText:" + result);
        return result;
    }

    /**
     * 添加印章文字
     * 
     * @param text
     *            印章文字
     * @param xPosition
     *            文字在指定页上的x坐标
     * @param yPosition
     *            文字在指定页上的y坐标
     * @param pageNum
     *            指定页，从1开始
     * @return true false
     */
    public boolean addSealText(String text, int xPosition, int yPosition, int pageNum) {
        boolean result = false;
        try {
            // SEAL_TEXT_FONT_COLOR is expected as "r,g,b", for example "255,0,0". A value with
            // fewer than three parts throws ArrayIndexOutOfBoundsException, which the outer catch
            // turns into false.
            String[] colorRGB = Config.getValue("SEAL_TEXT_FONT_COLOR").split(",");
            BaseColor baseColor = new BaseColor(Integer.valueOf(colorRGB[0]), Integer.valueOf(colorRGB[1]), Integer.valueOf(colorRGB[2]));
            Font font_cn = null;
            int text_font_size = Config.getIntValue("SEAL_TEXT_FONT_SIZE");
            // 字体取自配置SEAL_TEXT_FONT，使用Identity-H编码
            BaseFont baseFont = null;
            // If the font cannot be loaded, the IOException is only printed. baseFont and font_cn
            // then stay null for the steps below.
            try {
                baseFont = BaseFont.createFont(Config.getValue("SEAL_TEXT_FONT"), BaseFont.IDENTITY_H, false);
                font_cn = new Font(baseFont, text_font_size);
                font_cn.setColor(baseColor);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The width and height of the rendered text at this font size take the place of an
            // image size, so the text box is placed like a seal image.
            float[] widthAndHeight = PdfReaderUtil.getImageWidthAndHeight(text, baseFont, text_font_size);
            float imgWidth = widthAndHeight[0];
            float imgHeight = widthAndHeight[1];
            SealPosition sealPosition = new SealPosition();
            sealPosition.setImageHeight(imgHeight);
            sealPosition.setImageWidth(imgWidth);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            sealPosition.setLocateMode(locateMode);
            sealPosition.setLeftOffset(leftOffset);
            sealPosition.setUpOffset(upOffset);
            sealPosition.caculate();
            // Text seals are queued on sap as TextSignBean; generateAztSignDoc rejects them for
            // the server sign path.
            SignBean signBean = new TextSignBean(text, font_cn, sealPosition.getRectangle(), pageNum);
            sap.addVisivleSignature(signBean);
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addSealText:" + result);
        return result;
    }

    /**
     * 通过切割一个印章图片按页号盖骑缝章，按顺序取切割好的图片，直接绘制到页面内容上
     * 
     * @param imgBytes
     *            完整印章图片字节数据
     * @param leftOrRight
     *            0 = left 骑缝章盖在左边 1 = right 骑缝章盖在右边
     * @param yPosition
     *            骑缝章在指定页上的Y坐标
     * @param cutCount
     *            骑缝章切割为多少份
     * @return true false
     */
    public boolean addMuPageSealByImg(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount) {
        boolean result = false;
        try {
            int imageDpiX = ImageProcess.getImageDpiX(imgBytes);
            // 切割印章图片
            logger.info("切割印章图片");
            // The full seal is cut into cutCount slices, and the true flag is passed to cutImage.
            // The slices are then turned into Image objects under the IS_HOLLOW_IMAGE flag.
            List<byte[]> imageBytesList = ImageProcess.cutImage(imgBytes, cutCount, true);
            List<Image> imageList = ImageProcess.toImageList(imageBytesList, Config.getBooleanValue("IS_HOLLOW_IMAGE"));
            logger.info("在PDF中添加签名域");
            int pageCount = pdfReader.getNumberOfPages();
            for (int pageNum = 1; pageNum <= pageCount; pageNum++) {
                // 从第一张开始取
                int imgIndex = (pageNum - 1) % cutCount;
                Image img = imageList.get(imgIndex);
                SealPosition sealPosition = new SealPosition();
                // The mode is fixed to lower-left, so the locate mode and offsets set through the
                // setters are ignored here.
                sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
                sealPosition.setImage(img);
                sealPosition.resizeByDPI(imageDpiX);
                float xPosition = 0;
                // Left puts the slice at x 0. Right puts it flush with the page edge; a 595-wide
                // page and a 30-wide slice give x 565. Any other leftOrRight value keeps x at 0.
                if (leftOrRight == StaticParam.MUPAGE_SEAL_PDF_LEFT) {
                    xPosition = 0;
                }
                if (leftOrRight == StaticParam.MUPAGE_SEAL_PDF_RIGHT) {
                    xPosition = PdfReaderUtil.getPdfWidth(pdfReader, pageNum) - sealPosition.getImageWidth();
                }
                sealPosition.setxPosition(xPosition);
                sealPosition.setyPosition(yPosition);
                sealPosition.caculate();
                // The slice is drawn directly into page content through the width/height transform
                // matrix. No signature field is created, so this method also works on a stamper
                // opened without digital signing.
                PdfContentByte overContent = pdfStamper.getOverContent(pageNum);
                overContent.addImage(img, sealPosition.getImageWidth(), 0, 0, sealPosition.getImageHeight(), sealPosition.getLowerLeftX(),
                        sealPosition.getLowerLeftY());
            }
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addMuPageSealByImg:" + result);
        return result;
    }

    /**
     * 通过切割一个印章图片按页号盖骑缝章，按顺序取切割好的图片；配置MUSEAL_IS_WHOLE_IMG时，最后一页使用剩余切片合并成的图片
     * 
     * @param imgBytes
     *            完整印章图片字节数据
     * @param leftOrRight
     *            0 = left 骑缝章盖在左边 1 = right 骑缝章盖在右边
     * @param yPosition
     *            骑缝章在指定页上的Y坐标
     * @param cutCount
     *            骑缝章切割为多少份
     * @return true false
     */
    public boolean addMuPageSeal(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount) {
        boolean result = false;
        try {
            int imageDpiX = ImageProcess.getImageDpiX(imgBytes);
            // 切割印章图片
            logger.info("切割印章图片");
            List<byte[]> imageBytesList = ImageProcess.cutImage(imgBytes, cutCount, true);
            List<Image> imageList = ImageProcess.toImageList(imageBytesList, Config.getBooleanValue("IS_HOLLOW_IMAGE"));
            logger.info("在PDF中添加签名域");
            int pageCount = pdfReader.getNumberOfPages();
            // 从第一张开始取
            int imgIndex = 0;
            for (int pageNum = 1; pageNum <= pageCount; pageNum++) {
                Image img = imageList.get(imgIndex);
                // Only the final page can get the merged image, and only when MUSEAL_IS_WHOLE_IMG
                // is set.
                if (pageNum == pageCount) {
                    // 由配置决定最后一页是否使用合并后的图片
                    if (Config.getBooleanValue("MUSEAL_IS_WHOLE_IMG")) {
                        List<byte[]> lastImageBytesList = new ArrayList<byte[]>();
                        // The slices from the current index to the end are merged. With four
                        // slices and two pages, page 1 gets slice 0 and page 2 gets slices 1 to 3
                        // joined. With six pages and four slices, the indexes run 0,1,2,3,0, and
                        // page 6 merges slices 1 to 3.
                        for (int j = imgIndex; j < imageBytesList.size(); j++) {
                            // 拼装出剩余的用于最后一页印章盖印的小图片
                            lastImageBytesList.add(imageBytesList.get(j));
                        }
                        img = ImageProcess.getImage(ImageProcess.mergeImage(lastImageBytesList, true));
                    }
                }
                SealPosition sealPosition = new SealPosition();
                sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
                sealPosition.setImage(img);
                sealPosition.resizeByDPI(imageDpiX);
                float xPosition = 0;
                if (leftOrRight == StaticParam.MUPAGE_SEAL_PDF_LEFT) {
                    xPosition = 0;
                }
                if (leftOrRight == StaticParam.MUPAGE_SEAL_PDF_RIGHT) {
                    xPosition = PdfReaderUtil.getPdfWidth(pdfReader, pageNum) - sealPosition.getImageWidth();
                }
                sealPosition.setxPosition(xPosition);
                sealPosition.setyPosition(yPosition);
                sealPosition.caculate();
                // Each page's slice is queued on sap as its own ImageSignBean, so this method
                // needs a session opened with digital signing.
                SignBean signBean = new ImageSignBean(img, sealPosition.getRectangle(), pageNum);
                sap.addVisivleSignature(signBean);
                // Wrapping to 0 keeps the index inside imageList when there are more pages than
                // slices.
                imgIndex++;
                if (imgIndex >= imageList.size()) {
                    imgIndex = 0;
                }
            }
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addMuPageSeal:" + result);
        return result;
    }

    /**
     * 添加奇数页或偶数页骑缝章
     * 
     * @param imgBytes
     *            完整印章图片字节数据
     * @param leftOrRight
     *            0 = left 骑缝章盖在左边 1 = right 骑缝章盖在右边
     * @param yPosition
     *            骑缝章在指定页上的Y坐标
     * @param cutCount
     *            骑缝章切割为多少份
     * @param muSealType
     *            1 为奇数页，其他为偶数页
     * @return true false
     */
    public boolean addMuPageSeal(byte[] imgBytes, int leftOrRight, float yPosition, int cutCount, int muSealType) {
        boolean result = false;
        try {
            int imageDpiX = ImageProcess.getImageDpiX(imgBytes);
            // 切割印章图片
            logger.info("切割印章图片");
            List<byte[]> imageBytesList = ImageProcess.cutImage(imgBytes, cutCount, true);
            List<Image> imageList = ImageProcess.toImageList(imageBytesList, Config.getBooleanValue("IS_HOLLOW_IMAGE"));
            logger.info("在PDF中添加签名域");
            int pageCount = pdfReader.getNumberOfPages();
            // 从第一张开始取
            int imgIndex = 0;
            for (int pageNum = 1; pageNum <= pageCount; pageNum++) {
                // muSealType 1 即奇数页骑缝章，其他为偶数页骑缝章
                boolean isOddEvenCond = muSealType == 1 ? !StringUtil.isEvenNum(pageNum) : StringUtil.isEvenNum(pageNum);
                if (!isOddEvenCond) {
                    continue;
                }
                // imgIndex advances only on stamped pages, so the skipped pages do not use up
                // slices.
                Image img = imageList.get(imgIndex);
                // 之后再没有同奇偶的页时即为最后一个盖章页
                if (pageNum + 2 > pageCount) {
                    // 由配置决定最后一页是否使用合并后的图片
                    if (Config.getBooleanValue("MUSEAL_IS_WHOLE_IMG")) {
                        // The last stamped page is the one with no page of the same parity two
                        // pages later. With five pages, odd stamping ends on page 5 because 7 is
                        // greater than 5, and even stamping ends on page 4 because 6 is greater
                        // than 5.
                        List<byte[]> lastImageBytesList = new ArrayList<byte[]>();
                        for (int j = imgIndex; j < imageBytesList.size(); j++) {
                            // 拼装出剩余的用于最后一页印章盖印的小图片
                            lastImageBytesList.add(imageBytesList.get(j));
                        }
                        img = ImageProcess.getImage(ImageProcess.mergeImage(lastImageBytesList, true));
                    }
                }
                SealPosition sealPosition = new SealPosition();
                sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
                sealPosition.setImage(img);
                sealPosition.resizeByDPI(imageDpiX);
                float xPosition = 0;
                if (leftOrRight == StaticParam.MUPAGE_SEAL_PDF_LEFT) {
                    xPosition = 0;
                }
                if (leftOrRight == StaticParam.MUPAGE_SEAL_PDF_RIGHT) {
                    xPosition = PdfReaderUtil.getPdfWidth(pdfReader, pageNum) - sealPosition.getImageWidth();
                }
                sealPosition.setyPosition(yPosition);
                sealPosition.setxPosition(xPosition);
                sealPosition.caculate();
                SignBean signBean = new ImageSignBean(img, sealPosition.getRectangle(), pageNum);
                sap.addVisivleSignature(signBean);
                imgIndex++;
                if (imgIndex >= imageList.size()) {
                    imgIndex = 0;
                }
            }
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addMuPageSeal:" + result);
        return result;
    }

    /**
     * 添加文字
     * 
     * @param text
     *            需要添加的文本信息
     * @param xPosition
     *            文本x坐标
     * @param yPosition
     *            文本y坐标
     * @param pageNum
     *            指定页，从1开始
     * @return true false
     */
    public boolean addText(String text, int xPosition, int yPosition, int pageNum) {
        boolean result = false;
        try {
            // Font size, colour (as "r,g,b"), font, encoding and embedding all come from
            // configuration on every call.
            int fontSize = Config.getIntValue("TEXT_FONT_SIZE");
            PdfContentByte overContent;
            String[] colorRGB = Config.getValue("TEXT_FONT_COLOR").split(",");
            BaseColor fontColor = new BaseColor(Integer.valueOf(colorRGB[0]), Integer.valueOf(colorRGB[1]), Integer.valueOf(colorRGB[2]));
            BaseFont baseFont = BaseFont.createFont(Config.getValue("TEXT_FONT"), Config.getValue("TEXT_FONT_ENCODING"), Config
                    .getBooleanValue("TEXT_FONT_EMBEDDED"));
            // No size is given, so the position holds only the point and the fixed lower-left
            // mode.
            SealPosition sealPosition = new SealPosition();
            sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            sealPosition.caculate();
            overContent = pdfStamper.getOverContent(pageNum);
            // The text calls sit between beginText and endText, and the graphics state sets the
            // fill opacity to fully opaque for this text.
            overContent.beginText();
            overContent.setFontAndSize(baseFont, fontSize);
            overContent.setColorFill(fontColor);
            PdfGState gs = new PdfGState();
            gs.setFillOpacity(1.0f);
            overContent.setGState(gs);
            // The text is left-aligned with rotation 0, so it starts at the computed lower-left
            // point.
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, text, sealPosition.getLowerLeftX(), sealPosition.getLowerLeftY(), 0);
            overContent.endText();
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addText:" + result);
        return result;
    }

    /**
     * 添加注释文字，实现与添加文字相同
     * 
     * @param text
     * @param xPosition
     * @param yPosition
     * @param pageNum
     * @return true false
     */
    public boolean addAnnotation(String text, int xPosition, int yPosition, int pageNum) {
        boolean result = false;
        try {
            int fontSize = Config.getIntValue("TEXT_FONT_SIZE");
            PdfContentByte overContent;
            String[] colorRGB = Config.getValue("TEXT_FONT_COLOR").split(",");
            BaseColor fontColor = new BaseColor(Integer.valueOf(colorRGB[0]), Integer.valueOf(colorRGB[1]), Integer.valueOf(colorRGB[2]));
            BaseFont baseFont = BaseFont.createFont(Config.getValue("TEXT_FONT"), Config.getValue("TEXT_FONT_ENCODING"), Config
                    .getBooleanValue("TEXT_FONT_EMBEDDED"));
            SealPosition sealPosition = new SealPosition();
            // Unlike addText, this method gives the position a fixed 100 by 100 size before
            // caculate.
            sealPosition.setImageWidth(100);
            sealPosition.setImageHeight(100);
            sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            sealPosition.caculate();
            overContent = pdfStamper.getOverContent(pageNum);
            overContent.beginText();
            overContent.setFontAndSize(baseFont, fontSize);
            overContent.setColorFill(fontColor);
            PdfGState gs = new PdfGState();
            gs.setFillOpacity(1.0f);
            overContent.setGState(gs);
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, text, sealPosition.getLowerLeftX(), sealPosition.getLowerLeftY(), 0);
            overContent.endText();
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addText:" + result);
        return result;
    }

    /**
     * 在指定页上添加图片
     * 
     * @param imgBytes
     *            图片字节数据
     * @param imgWidth
     *            图片在指定页上的宽度
     * @param imgHeight
     *            图片在指定页上的高度
     * @param xPosition
     *            图片在指定页上的x坐标
     * @param yPosition
     *            图片在指定页上的y坐标
     * @param pageNum
     *            指定页，从1开始
     * @return true false
     */
    public boolean addImage(byte[] imgBytes, int imgWidth, int imgHeight, int xPosition, int yPosition, int pageNum) {
        boolean result = false;
        try {
            Image img = ImageProcess.operateOnImage(imgBytes, Config.getBooleanValue("IS_HOLLOW_IMAGE"));
            SealPosition sealPosition = new SealPosition();
            sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            // A width or height of 0 means the image's natural size. For example, imgWidth 0 on a
            // 300-pixel-wide image gives 300.
            sealPosition.setImageHeight(imgHeight == 0 ? img.getHeight() : imgHeight);
            sealPosition.setImageWidth(imgWidth == 0 ? img.getWidth() : imgWidth);
            // The DPI resize runs after the sizes are set, so explicitly given sizes also go
            // through resizeByDPI.
            sealPosition.resizeByDPI(ImageProcess.getImageDpiX(imgBytes));
            sealPosition.caculate();
            PdfContentByte overContent = pdfStamper.getOverContent(pageNum);
            overContent.addImage(img, sealPosition.getImageWidth(), 0, 0, sealPosition.getImageHeight(), sealPosition.getLowerLeftX(), sealPosition
                    .getLowerLeftY());
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addImage:" + result);
        return result;
    }

    /**
     * 在关键字位置添加图片
     * 
     * @param sealImgBytes
     *            图片字节数据
     * @param imgWidth
     *            图片在指定页上的宽度
     * @param imgHeight
     *            图片在指定页上的高度
     * @param keyText
     *            通过关键字定位
     * @return true false
     */
    public boolean addImage(byte[] sealImgBytes, int imgWidth, int imgHeight, String keyText) {
        boolean result = false;
        try {
            // 寻找多个关键字
            List<TextLocal> allTextLocal = findKeyWord(keyText);
            // added starts true, so an empty match list returns true without drawing anything. A
            // null list throws in the loop, and the catch turns that into false.
            boolean added = true;
            for (TextLocal textLocal : allTextLocal) {
                float x = textLocal.getX() + textLocal.getLength() / 2.0F;
                // The addImage call sits on the left of &&, so every match is still drawn after an
                // earlier failure; any single failure makes the whole result false.
                added = addImage(sealImgBytes, imgWidth, imgHeight, (int) x, (int) textLocal.getY(), textLocal.getPageNum()) && added;
            }
            result = added;
        } catch (Exception e) {
            // 添加过程中发生未知异常
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addSeal:" + result);
        return result;
    }

    /**
     * 在指定页上添加条码
     * 
     * @param text
     *            条码信息
     * @param barcodeType
     *            QRCode PDF417 CodaBar
     * @param barcodeWidth
     *            条码宽度
     * @param barcodeHeight
     *            条码高度
     * @param xPosition
     *            条码在指定页上的x坐标
     * @param yPosition
     *            条码在指定页上的y坐标
     * @param pageNum
     *            指定页
     * @return true false
     */
    public boolean addBarcode(String text, String barcodeType, int barcodeWidth, int barcodeHeight, int xPosition, int yPosition, int pageNum) {
        boolean result = false;
        try {
            Image image = null;
            // barcodeType is compared by equals, so a null type throws and gives false. A type
            // matching none of the three constants leaves image null.
            if (barcodeType.equals(StaticParam.BARCODE_QRCODE)) {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                // The QR code is encoded as UTF-8 with error correction level H.
                BarcodeQRCode barcodeQRCode = new BarcodeQRCode(text, 0, 0, hints);
                image = barcodeQRCode.getImage();
            } else if (barcodeType.equals(StaticParam.BARCODE_PDF417)) {
                BarcodePDF417 barcodePDF417 = new BarcodePDF417();
                barcodePDF417.setText(text);
                // The PDF417 row height is set to 3 before the image is rendered.
                barcodePDF417.setYHeight(3);
                image = barcodePDF417.getImage();
            } else if (barcodeType.equals(StaticParam.BARCODE_CODABAR)) {
                BarcodeCodabar barcodeCodabar = new BarcodeCodabar();
                // The code is wrapped in the Codabar start and stop characters A and D, while the
                // human-readable text shows the plain input.
                barcodeCodabar.setCode("A" + text + "D");
                barcodeCodabar.setAltText(text);
                // Codabar renders through the page's over-content, with both bar and text colours
                // set to black.
                image = barcodeCodabar.createImageWithBarcode(pdfStamper.getOverContent(pageNum), BaseColor.BLACK, BaseColor.BLACK);
            }
            SealPosition sealPosition = new SealPosition();
            // Barcodes use the centre locate mode from StaticParam instead of the lower-left mode
            // used by the other drawing methods.
            sealPosition.setLocateMode(StaticParam.LOCATE_MODE_CERNTER);
            sealPosition.setImageHeight(barcodeHeight);
            sealPosition.setImageWidth(barcodeWidth);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            sealPosition.caculate();
            PdfContentByte overContent = pdfStamper.getOverContent(pageNum);
            PdfGState gs = new PdfGState();
            gs.setFillOpacity(1.0f);
            overContent.setGState(gs);
            // The barcode is drawn at exactly barcodeWidth by barcodeHeight with no DPI resize;
            // only the corner comes from the position.
            overContent.addImage(image, barcodeWidth, 0, 0, barcodeHeight, sealPosition.getLowerLeftX(), sealPosition.getLowerLeftY());
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addBarcode:" + result);
        return result;
    }

    /**
     * 在指定页添加水印
     * 
     * @param imgBytes
     *            水印字节数据
     * @param xPosition
     *            水印在指定页上的X坐标
     * @param yPosition
     *            水印在指定页上的Y坐标
     * @param pageNum
     *            指定页，从1开始
     * @param imgFactor
     *            水印在指定页上显示时对原图片的缩放比率
     * @return true false
     */
    public boolean addWaterMark(byte[] imgBytes, int xPosition, int yPosition, int pageNum, float imgFactor) {
        boolean result = false;
        try {
            // The watermark uses Image.getInstance directly, so it skips the IS_HOLLOW_IMAGE
            // processing that addImage applies.
            Image image = Image.getInstance(imgBytes);
            float imgWidth = image.getWidth();
            float imgHeight = image.getHeight();
            // The scale factor applies to both sides. A 400 by 200 image with factor 0.5 becomes
            // 200 by 100 before the DPI resize.
            imgWidth *= imgFactor;
            imgHeight *= imgFactor;
            SealPosition sealPosition = new SealPosition();
            sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            sealPosition.setImageHeight(imgHeight);
            sealPosition.setImageWidth(imgWidth);
            sealPosition.resizeByDPI(ImageProcess.getImageDpiX(imgBytes));
            sealPosition.caculate();
            PdfContentByte overContent = pdfStamper.getOverContent(pageNum);
            overContent.addImage(image, sealPosition.getImageWidth(), 0, 0, sealPosition.getImageHeight(), sealPosition.getLowerLeftX(), sealPosition
                    .getLowerLeftY());
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addWaterMark:" + result);
        return result;
    }

    /**
     * 在所有页添加水印
     * 
     * @param imgBytes
     *            水印字节数据
     * @param xPosition
     *            水印在指定页上的X坐标
     * @param yPosition
     *            水印在指定页上的Y坐标
     * @param imgFactor
     *            水印在指定页上显示时对原图片的缩放比率
     * @return true false
     */
    public boolean addWaterMarkAllPage(byte[] imgBytes, int xPosition, int yPosition, float imgFactor) {
        boolean result = false;
        try {
            Image image = Image.getInstance(imgBytes);
            float imgWidth = image.getWidth();
            float imgHeight = image.getHeight();
            imgWidth *= imgFactor;
            imgHeight *= imgFactor;
            SealPosition sealPosition = new SealPosition();
            sealPosition.setLocateMode(StaticParam.LOCATE_MODE_LEFT_DOWN);
            sealPosition.setxPosition(xPosition);
            sealPosition.setyPosition(yPosition);
            sealPosition.setImageHeight(imgHeight);
            sealPosition.setImageWidth(imgWidth);
            sealPosition.resizeByDPI(ImageProcess.getImageDpiX(imgBytes));
            sealPosition.caculate();
            // The position is computed once, so every page gets the same image at the same place
            // whatever its own size.
            int pageCount = getPageCount();
            for (int i = 1; i <= pageCount; i++) {
                PdfContentByte overContent = pdfStamper.getOverContent(i);
                overContent.addImage(image, sealPosition.getImageWidth(), 0, 0, sealPosition.getImageHeight(), sealPosition.getLowerLeftX(),
                        sealPosition.getLowerLeftY());
            }
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("addWaterMarkAllPage:" + result);
        return result;
    }

    /**
     * 用证书进行签名
     * 
     * @param certSource
     *            CertSource对象
     * @return true false
     */
    public boolean signWithCert(CertSource certSource) {
        boolean result = false;
        try {
            // The signing key operation and the certificate chain both come from the supplied
            // CertSource.
            ExternalSignature es = certSource.getExternalSignature();
            Certificate[] chain = certSource.getCertChain();
            // 时间戳实例化
            TSAClient tsc = null;
            // A timestamp client is created only when TSA_USE is set, using the configured URL and
            // credentials; otherwise null is passed.
            if (Config.getBooleanValue("TSA_USE")) {
                tsc = new TSAClientBouncyCastle(Config.getValue("TSA_URL"), Config.getValue("TSA_USERNAME"), Config.getValue("TSA_PASSWORD"));
            }
            // Signing uses sap with every bean queued so far, so all the add calls must happen
            // before this one. The signature is produced in the CMS format.
            MakeSign.signDetached(sap, new BouncyCastleDigest(), es, chain, null, null, tsc, 3000, MakeSignature.CryptoStandard.CMS);
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("signWithCert:" + result);
        return result;
    }

    /**
     * 通过服务器端签名类（SignOneServerSignature）进行签章
     * 
     * @param certSource
     *            CertSource对象
     * @param type
     *            0 不生成AztSign文档，其他值先生成AztSign文档再签名
     * @param imageBytes
     *            显示印章的图像数据
     * @return true false
     */
    public boolean signWithServer(CertSource certSource, int type, byte[] imageBytes) {
        boolean result = false;
        try {
            ExternalSignature es = certSource.getExternalSignature();
            // The cast requires the CertSource to supply a SignOneServerSignature. Any other type
            // throws ClassCastException, and the catch turns that into false.
            SignOneServerSignature signOneServerSignature = (SignOneServerSignature) es;
            if (type == 0) {
                MakeSign.signDetachedForServerSign(sap, new BouncyCastleDigest(), signOneServerSignature, null, null, null);
            } else {
                // The returned document is ignored; the call fills the aztSignDoc field, which is
                // what gets passed on. It reads signedPdfPath, so it needs a session opened by
                // path.
                generateAztSignDoc(sap, signedPdfPath, imageBytes);
                MakeSign.signDetachedForServerSign(sap, new BouncyCastleDigest(), signOneServerSignature, null, null, aztSignDoc);
            }
            result = true;
        } catch (Exception e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        logger.info("signWithCert:" + result);
        return result;
    }

    /**
     * 为客户端签名计算PDF文档的hash值，此过程并未对文档进行数字签名，客户端签名完成后
     * 再调用mergeSign方法将签名数据写入pdf中完成签章。
     * 
     * @return 客户端签名所需的数据，没有签名数据时为空
     */
    public Map<String, String> signAndGetPdfHash() {
        Map<String, String> returnMap = new HashMap<String, String>();
        try {
            // The hash is computed only when at least one bean is queued; otherwise the map stays
            // empty. Only the three checked exceptions below are caught; a runtime exception, such
            // as a null sap, reaches the caller.
            if (sap.getSignBeanList() != null && sap.getSignBeanList().size() > 0) {
                returnMap = MakeSign.signDetachedForClientSign(sap);
            } else {
                // 若没有添加具体的签名数据则不进行
                logger.info("没有签名数据，不计算Hash");
            }
        } catch (IOException e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        } catch (DocumentException e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        } catch (GeneralSecurityException e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return returnMap;
    }

    /**
     * 客户端签名数据合并
     * 
     * @param pdfPath
     *            待合并文档绝对路径
     * @param signedPdfPath
     *            合并后文档绝对路径
     * @param signData
     *            签名数据字节数组
     * @param signPos
     *            待合并文档中签名数据所在位置
     * @return true false
     */
    public static boolean mergeSign(String pdfPath, String signedPdfPath, byte[] signData, String signPos) {
        boolean result = false;
        RandomAccessFile raf = null;
        // Empty signature data, a missing source file and a zero position each return false before
        // any file is touched.
        if (signData == null || signData.length == 0) {
            logger.info("签名数据为空");
            return result;
        }
        if (!FileUtil.exists(pdfPath)) {
            logger.info("签名临时文件不存在");
            return result;
        }
        // signPos is parsed outside the try, so a non-numeric value throws NumberFormatException
        // to the caller instead of returning false.
        long start = Long.valueOf(signPos);
        if (start == 0) {
            logger.info("获取到的签名坐标错误");
            return result;
        }
        // 判断合并后签章文档是否存在，若存在则删除已有
        if (FileUtil.exists(signedPdfPath)) {
            logger.info("开始删除文件");
            // An existing target must be removed first, because Files.move without
            // REPLACE_EXISTING fails when the destination already exists.
            if (!FileUtil.delFile(signedPdfPath)) {
                logger.info("文件：" + signedPdfPath + "被其他软件占用，合并失败");
                return result;
            } else {
                logger.info("删除文件成功");
            }
        }
        try {
            // 签名数据转为十六进制字符串后写入
            byte[] newBytes = MyArraysUtil.transToHex(signData).getBytes();
            // The work happens on a temporary copy, so the file at pdfPath is left unchanged even
            // if writing fails.
            String tempPath = File.createTempFile("azt", ".pdf").getAbsolutePath();
            FileUtil.copyFile(pdfPath, tempPath);
            // 实例化文件对象
            raf = new RandomAccessFile(tempPath, "rw");
            // 从签名位置之后的一个字节开始写入
            raf.seek(start + 1);
            // For signPos "5000", writing starts at offset 5001 and overwrites the existing bytes
            // in place. The file grows only if the data runs past its end.
            raf.write(newBytes);
            // The file is closed before the move, so the moved file holds all the written bytes.
            raf.close();

            File desFile = new File(signedPdfPath);
            // 临时目录可能在其他文件系统上，移动时必要时复制
            Files.move(new File(tempPath).toPath(), desFile.toPath());
            result = true;
            logger.info("合并签名" + (result ? "成功" : "失败"));
        } catch (FileNotFoundException e) {
            logger.info("写入签名信息出错，文件不存在");
            logger.error(CommonUtil.getExceptionInfo(e));
        } catch (IOException e) {
            logger.info("写入签名信息出错，定位不到签名所在位置");
            logger.error(CommonUtil.getExceptionInfo(e));
        } finally {
            CommonUtil.close(raf);
        }
        return result;
    }

    /**
     * 验证pdf文档
     * 
     * @param pdfPath
     *            待验证pdf文档绝对路径
     * @return true false
     */
    public static boolean verifySign(String pdfPath) {
        // 对签章结果进行验证，校验在签章之后是否对文档进行了修改
        boolean isNotModified = true;
        if (!FileUtil.exists(pdfPath)) {
            logger.info("文件不存在，验证失败");
            return false;
        }
        PdfReader reader = null;
        try {
            // Every signature field is checked, even after one fails. A verify result of false or
            // a GeneralSecurityException marks the whole document as failed.
            reader = new PdfReader(pdfPath);
            AcroFields af = reader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();
            for (String name : names) {
                // PdfPKCS7 对PKCS #7 SignedData的低层次处理
                PdfPKCS7 pk = af.verifySignature(name);
                try {
                    if (!pk.verify()) {
                        isNotModified = false;
                    }
                } catch (GeneralSecurityException e) {
                    isNotModified = false;
                    logger.error(CommonUtil.getExceptionInfo(e));
                }
            }
            // 没有签名，或最后一次签名之后还有修订，都不通过
            if (names.isEmpty() || af.getTotalRevisions() > names.size()) {
                // For example, two signatures over three revisions fail: the third revision was
                // added after the last signature.
                isNotModified = false;
            }
        } catch (IOException e) {
            // A file that cannot be read also counts as not verified.
            isNotModified = false;
            logger.error(CommonUtil.getExceptionInfo(e));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return isNotModified;
    }

    /**
     * 与验签服务器交互验证pdf文档
     * 
     * @param pdfPath
     *            待验证pdf文档绝对路径
     * @return true false
     */
    public static boolean verifySignOnline(String pdfPath) {
        // 对签章结果进行验证，校验在签章之后是否对文档进行了修改
        boolean isNotModified = false;
        if (!FileUtil.exists(pdfPath)) {
            logger.info("文件不存在，验证失败");
            return false;
        }
        PdfReader reader = null;
        try {
            reader = new PdfReader(pdfPath);
            // 读取AcroForm中各签名域的AZTSign数据
            PdfDictionary top = (PdfDictionary) PdfReader.getPdfObjectRelease(reader.getCatalog().get(PdfName.ACROFORM));
            PdfArray fields = (PdfArray) PdfReader.getPdfObjectRelease(top.get(PdfName.FIELDS));

            for (int i = 0; i < fields.size(); i++) {
                // Each field's value dictionary must carry an AZTSign string. Everything after its
                // final '>' is dropped before parsing; "<root/>xyz", for example, keeps "<root/>".
                PdfDictionary signatureDict = fields.getAsDict(i).getAsDict(PdfName.V);
                PdfString aztString = signatureDict.getAsString(PdfName.AZTSign);
                String xmlString = new String(aztString.getOriginalBytes());
                int realLength = xmlString.lastIndexOf(">");
                xmlString = xmlString.substring(0, realLength + 1);
                // 解析时不加载外部实体
                SAXReader saxReader = new SAXReader();
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = saxReader.read(new StringReader(xmlString));
                Element rootElement = doc.getRootElement();
                // SignSize, Signdat and Cert are read from the AZTSign element that
                // generateAztSignDoc writes for the server sign path.
                Element aztSigEle = rootElement.element("AZTSign");
                long digestSize = new Long(aztSigEle.attributeValue("SignSize"));
                String signString = aztSigEle.elementText("Signdat");
                String certString = aztSigEle.elementText("Cert");
                // The hash algorithm comes from SIGNONE_hashAlgorithm, and the digest is taken
                // from the BouncyCastle provider registered in the static block.
                MessageDigest digest = DigestAlgorithms.getMessageDigest(Config.getValue("SIGNONE_hashAlgorithm"), "BC");
                RandomAccessFileOrArray rf = reader.getSafeFile();
                RandomAccessSourceFactory factory = new RandomAccessSourceFactory();
                RandomAccessSource source = rf.createSourceView();
                // The range starts at offset 0 with length SignSize. The hash therefore covers
                // only the first SignSize bytes, which generateAztSignDoc set to the length of the
                // document before signing.
                InputStream rg = new RASInputStream(factory.createRanged(source, new long[]{0, digestSize})); // 获得部分文件流对象
                int readNum = 0;
                byte[] buffer = new byte[6000];
                // The range is read in 6000-byte chunks until read returns -1; each chunk goes
                // into the digest.
                while ((readNum = rg.read(buffer)) >= 0) {
                    digest.update(buffer, 0, readNum);
                }
                byte[] hash = digest.digest();
                // 将hash值转为十六进制的字符串
                String hashString = CommonUtil.bytesToHexString(hash);

                // The request is a Verify XML document holding the locally computed hash, the
                // stored signature data and the stored certificate.
                Document docSend = DocumentHelper.createDocument();
                Element rootEle = docSend.addElement("Verify");
                Element hashEle = rootEle.addElement("hash");
                hashEle.setText(hashString);
                Element signDataEle = rootEle.addElement("signData");
                signDataEle.setText(signString);
                Element publicKeyEle = rootEle.addElement("cert");
                publicKeyEle.setText(certString);
                // 传送到服务器端进行验签，根据服务器返回信息得出结果
                // 连接验签服务器
                URL url = new URL(Config.getValue("ONLINEVERIFY_URL"));
                // The request body is sent by writing to the connection's output stream, which
                // setDoOutput allows; caching is turned off.
                URLConnection verifyConnection = url.openConnection();
                verifyConnection.setDoInput(true);
                verifyConnection.setDoOutput(true);
                verifyConnection.setUseCaches(false);
                verifyConnection.setRequestProperty("Content-Type", "application/timestamp-query");
                verifyConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
                OutputStream out = verifyConnection.getOutputStream();
                // The XML is sent as bytes in the platform default charset.
                out.write(docSend.asXML().getBytes());
                out.close();
                logger.debug("服务端验签内容 ----- " + docSend.asXML());
                InputStream in = verifyConnection.getInputStream();
                byte[] rcvMsg = CommonUtil.transInputstreamToBytes(in);
                // 截取返回信息中的验证结果
                String msg = new String(rcvMsg);
                // The verdict is the text from index 15 up to the "<EasysignEnd>" marker. new
                // Boolean gives true only for "true" in any case, so any other text counts as
                // false. A missing marker makes substring throw, and the outer catch handles it.
                int endIndex = msg.indexOf("<EasysignEnd>");
                msg = msg.substring(15, endIndex);
                isNotModified = new Boolean(msg.toLowerCase());
                // 关闭输入流
                in.close();
                // 任一签名验证不通过即为不通过
                if (!isNotModified) {
                    // The first false reply ends the loop and is returned.
                    break;
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return isNotModified;
    }

    /**
     * 获取盖章PDF文档页数
     * 
     * @return page count
     */
    public int getPageCount() {
        // Uses the session's reader, so init must have succeeded first.
        return pdfReader.getNumberOfPages();
    }

    /**
     * 获取PDF文档页数
     * 
     * @param pdfPath
     *            PDF绝对路径
     * @return page number
     */
    public static int getPageCount(String pdfPath) {
        // Returns 0 when the file cannot be read.
        int pageNum = 0;
        try {
            PdfReader reader = new PdfReader(pdfPath);
            pageNum = reader.getNumberOfPages();
            reader.close();
        } catch (IOException e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return pageNum;
    }

    /**
     * 获取PDF文档签名个数
     * 
     * @param pdfPath
     *            PDF绝对路径
     * @return signCount
     */
    public static int getSignCount(String pdfPath) {
        // Counts the signature field names the reader reports; returns 0 when the file cannot be
        // read.
        int signCount = 0;
        try {
            PdfReader reader = new PdfReader(pdfPath);
            AcroFields af = reader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();
            signCount = names.size();
            reader.close();
        } catch (IOException e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return signCount;
    }

    /**
     * 获取PDF文档签名个数
     * 
     * @param is
     *            PDF文档输入流
     * @return signCount
     */
    public static int getSignCount(InputStream is) {
        int signCount = 0;
        try {
            PdfReader reader = new PdfReader(is);
            AcroFields af = reader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();
            signCount = names.size();
            reader.close();
        } catch (IOException e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        }
        return signCount;
    }

    /**
     * 清除读取到的签名域并记录签名信息到日志（不保存文档）
     * 
     * @param pdfPath
     *            PDF绝对路径
     */
    public static void deleteSeal(String pdfPath) {
        PdfReader reader = null;
        try {
            // clearSignatureField acts only on the reader's in-memory form fields and nothing is
            // written back, so the file on disk is unchanged. For each signature, the revisions,
            // blank signature names, clear result, field and verification result are logged.
            reader = new PdfReader(pdfPath);
            AcroFields af = reader.getAcroFields();
            ArrayList<String> names = af.getSignatureNames();
            for (String name : names) {
                logger.info(af.getTotalRevisions());
                logger.info(af.getBlankSignatureNames());
                logger.info(af.clearSignatureField(name));
                logger.info(af.getField(name));
                logger.info(af.verifySignature(name));
            }
        } catch (IOException e) {
            logger.error(CommonUtil.getExceptionInfo(e));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * 通过关键字寻找坐标位置
     * 
     * @param keyText
     *            关键字
     * @return 关键字在pdf文档各页上的位置
     */
    private List<TextLocal> findKeyWord(String keyText) {
        logger.info("开始匹配关键字，[" + keyText + "]");
        // The listener searches for the keyword, and the processor feeds it each page's rendering
        // operations.
        FindAllTextListener find = new FindAllTextListener(pdfReader, keyText);
        // 用于处理页面每个渲染操作符的中心
        PdfContentStreamProcessor processor = new PdfContentStreamProcessor(find);
        int pageNumbers = pdfReader.getNumberOfPages();
        for (int i = 1; i <= pageNumbers; i++) {
            // 设置当前页数
            find.setPageNumber(i);
            PdfDictionary pageDic = pdfReader.getPageN(i);
            // 渲染文本所需的字体等信息可以在资源中找到
            PdfDictionary resourcesDic = pageDic.getAsDict(PdfName.RESOURCES);
            try {
                // 循环页面的每个渲染操作符
                processor.processContent(ContentByteUtils.getContentBytesForPage(pdfReader, i), resourcesDic);
            } catch (Exception e) {
                // A page that fails to parse is logged and skipped; the other pages are still
                // searched.
                logger.error(CommonUtil.getExceptionInfo(e));
            }
            // find每页之后一定要清除
            find.reset();
            // 文件每页操作完后，清除中心对象
            processor.reset();
        }
        logger.info("结束匹配关键字");
        // Matches are read from the listener only after every page has been processed.
        return find.getLocalList();
    }

    /**
     * 设置印章定位模式
     * 
     * @param locateMode
     *            the new locate mode
     */
    public void setLocateMode(int locateMode) {
        // Read by addSeal(byte[], float, float, int, float) and addSealText(String, int, int,
        // int), and by the keyword overloads that delegate to them. All other placement methods
        // use fixed modes. It defaults to 0 until set.
        this.locateMode = locateMode;
    }

    /**
     * 设置印章左偏移量
     * 
     * @param leftOffset
     *            the new left offset
     */
    public void setLeftOffset(int leftOffset) {
        // Applied together with the locate mode by the same two coordinate overloads. It defaults
        // to 0.
        this.leftOffset = leftOffset;
    }

    /**
     * 设置印章上偏移量
     * 
     * @param upOffset
     *            the new up offset
     */
    public void setUpOffset(int upOffset) {
        // Applied together with the locate mode and the left offset by the same two coordinate
        // overloads. It defaults to 0.
        this.upOffset = upOffset;
    }

    /**
     * PDF生成加密文档.
     * 
     * @param pdfPath
     *            待加密PDF全路径名
     * @param enPdfPath
     *            加密后文档全路径名
     * @param password
     *            加密密码
     * @return true false
     */
    public boolean encryPdf(String pdfPath, String enPdfPath, String password) {
        boolean encryResult = false;
        // This local reader shadows the field, so encryption works on its own file and does not
        // touch the current session.
        PdfReader pdfReader = null;
        FileOutputStream fos = null;
        try {
            // 输入流
            pdfReader = new PdfReader(pdfPath);

            // 输出流
            fos = new FileOutputStream(enPdfPath);
            // The user and owner passwords are the same bytes, from password.getBytes in the
            // platform default charset. Only printing is allowed, and the content is encrypted
            // with AES-128.
            PdfStamper pdfStamper = new PdfStamper(pdfReader, fos);

            // 用户密码和权限密码相同，允许打印，使用AES 128位加密
            pdfStamper.setEncryption(password.getBytes(),
                    password.getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.ENCRYPTION_AES_128);

            // Closing the stamper writes the encrypted file, and this must happen before the
            // existence check below.
            pdfStamper.close();
            pdfReader.close();
            // Success means only that a file exists at enPdfPath after the stamper was closed.
            if (new File(enPdfPath).exists()) {
                encryResult = true;
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.close(fos);
            if (pdfReader != null) {
                pdfReader.close();
            }
        }
        return encryResult;
    }

    /**
     * 构建AztSign 文档
     * 
     * @param sap
     * @param fileName
     * @param imageBytes
     * @return AztSign 文档
     */
    private Document generateAztSignDoc(PdfSignatureAppearance sap, String fileName, byte[] imageBytes) {
        // With opType "3", entries are removed from the end down to index 1. Three beans lose
        // indexes 2 and 1 and keep only the first.
        List<SignBean> signBeanList = sap.getSignBeanList();
        // 操作类型为3时只保留第一个印章
        if ("3".equals(opType) && signBeanList.size() > 1) {
            int start = signBeanList.size() - 1;
            for (int i = start; i > 0; i--) {
                signBeanList.remove(i);
            }
        }
        // More than one bean, or a text bean, throws UnsupportedOperationException. An empty list
        // throws from get(0). signWithServer's catch turns each of these into false.
        if (signBeanList.size() > 1) {
            throw new UnsupportedOperationException("签名不支持多个印章图片同时签章");
        }
        SignBean bean = signBeanList.get(0);
        if (!(bean instanceof ImageSignBean)) {
            throw new UnsupportedOperationException("签名不支持对文字进行签名");
        }
        // Once built, the cached document is returned on later calls, even if beans were added in
        // between.
        if (aztSignDoc != null) {
            return aztSignDoc;
        }

        Element rootElement = DocumentHelper.createElement("root");
        Document document = DocumentHelper.createDocument(rootElement);
        Element aztSign = rootElement.addElement("AZTSign");

        aztSign.addAttribute("sealCertID", "");
        aztSign.addAttribute("sealName", "PdfSign");
        aztSign.addAttribute("sealUser", "");
        aztSign.addAttribute("sealType", "1");

        // start add attribute
        aztSign.addAttribute("sealMultPage", String.valueOf(sap.getStamper().getReader().getNumberOfPages()));
        aztSign.addAttribute("sealMultPageOddEven", "0");
        // The coordinates come from the first bean's rectangle and are truncated by intValue;
        // 120.9 is written as "120".
        Float x = sap.getSignBeanList().get(0).getRectangle().getLeft();
        aztSign.addAttribute("x", String.valueOf(x.intValue()));
        Float y = sap.getSignBeanList().get(0).getRectangle().getBottom();
        aztSign.addAttribute("y", String.valueOf(y.intValue()));
        Float w = sap.getSignBeanList().get(0).getRectangle().getWidth();
        aztSign.addAttribute("w", String.valueOf(w.intValue()));
        Float h = sap.getSignBeanList().get(0).getRectangle().getHeight();
        aztSign.addAttribute("h", String.valueOf(h.intValue()));
        // The page number is taken from the appearance rather than from the bean.
        aztSign.addAttribute("pn", String.valueOf(sap.getPage()));
        aztSign.addAttribute("protectType", "0");
        aztSign.addAttribute("protectScope", "");
        aztSign.addAttribute("ProofNumber", "");
        aztSign.addAttribute("signstyle", "0");
        aztSign.addAttribute("sealCode", "");

        aztSign.addAttribute("time", CommonUtil.getCurrTimeString("yyyy/MM/dd HH:mm:ss"));
        aztSign.addAttribute("OpType", opType);
        // The IP and MAC strings are joined with a semicolon.
        aztSign.addAttribute("IP", CommonUtil.getSysIp() + ";" + CommonUtil.getSysMac());

        // Each built document gets a new random UUID as sealID.
        aztSign.addAttribute("sealID", UUID.randomUUID().toString());
        aztSign.addAttribute("SignSoftCode", "1");
        aztSign.addAttribute("PDFVer", "Power PDF Reader V3.01");
        // end add attribute
        File fullFile = new File(fileName);
        // Only the file name is stored, without its directory.
        aztSign.addAttribute("filename", fullFile.getName());

        // SignSize 取原文档的长度
        long size = sap.getStamper().getReader().getFileLength();
        // SignSize is the length of the file the reader loaded. For a 20480-byte source,
        // verifySignOnline hashes bytes 0 to 20479.
        aztSign.addAttribute("SignSize", String.valueOf(size));
        // For a twelve-page document, PageRange is "1-12".
        aztSign.addAttribute("PageRange", "1-" + String.valueOf(sap.getStamper().getReader().getNumberOfPages()));
        aztSign.addAttribute("TSA", "");
        aztSign.addAttribute("AztSignType", "1");
        aztSign.addElement("Signdat");
        aztSign.addElement("Cert");
        // The seal image bytes are stored as the hex string from CommonUtil.bytesToHexString.
        Element image = aztSign.addElement("SealImage");
        // 印章图片以十六进制字符串保存
        image.setText(CommonUtil.bytesToHexString(imageBytes));
        String result = document.asXML();
        // The CR and LF characters are removed only from the logged string; the stored document is
        // unchanged.
        result = result.replaceAll("[\\r\\n]", "");
        logger.debug(result);
        // The document is cached here so that the return value and the field refer to the same
        // object.
        aztSignDoc = document;
        return aztSignDoc;
    }

    /**
     * Gets the Sap
     * 
     * @return the sap
     */
    public PdfSignatureAppearance getSap() {
        // Returns null before init, and also after an init with isIncludeSign false.
        return sap;
    }
}
