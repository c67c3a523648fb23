package com.dratetro.pdfsign;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;

public class PdfReaderUtil {

    /**
     * <p>
     * 标题: getPdfWidth
     * </p>
     * <p>
     * 描述: 取PDF文档页面宽度
     * </p>
     * 
     * @param pdfReader
     * @param numOfPage
     * @return float
     */
    public static float getPdfWidth(PdfReader pdfReader, int numOfPage) {
        float width = 0.0f;
        Rectangle r = pdfReader.getPageSize(numOfPage);
        int rotation = pdfReader.getPageRotation(numOfPage);
        if (rotation == 90 || rotation == 270) {
            width = r.getHeight();
        } else {
            width = r.getWidth();
        }
        return width;
    }

    /**
     * <p>
     * 标题: getPdfHeight
     * </p>
     * <p>
     * 描述: 取PDF文档页面高度
     * </p>
     * 
     * @param pdfReader
     * @param numOfPage
     * @return float
     */
    public static float getPdfHeight(PdfReader pdfReader, int numOfPage) {
        float height = 0.0f;
        Rectangle r = pdfReader.getPageSize(numOfPage);
        int rotation = pdfReader.getPageRotation(numOfPage);
        if (rotation == 90 || rotation == 270) {
            height = r.getWidth();
        } else {
            height = r.getHeight();
        }
        return height;
    }

    /**
     * <p>
     * 标题: isNewSign
     * </p>
     * <p>
     * 描述: 前10个字节全为0时返回true，否则返回false
     * </p>
     * 
     * @param preSign
     * @return boolean
     */
    public static boolean isNewSign(byte[] preSign) {
        boolean isNewSign = true;
        for (int i = 0; i < 10; i++) {
            if (preSign[i] != 0) {
                isNewSign = false;
            }
        }
        return isNewSign;
    }
    /**
     * <p>标题: getTextHeight</p>
     * <p>描述: 文字高度</p>
     * @param baseFont
     * @param testStr
     * @param fontSize
     * @return float
     */
    public static float getTextHeight(BaseFont baseFont, String testStr, float fontSize) {
        float ascend = baseFont.getAscentPoint(testStr, fontSize);
        float descend = baseFont.getDescentPoint(testStr, fontSize);
        float textHeight = ascend - descend;
        return (textHeight);
    }
    
    /**
     * <p>标题: getTextWidth</p>
     * <p>描述: 文字宽度</p>
     * @param baseFont
     * @param testStr
     * @param fontSize
     * @return float
     */
    public static float getTextWidth(BaseFont baseFont, String testStr, float fontSize) {
        return (baseFont.getWidthPoint(testStr, fontSize));
    }
    /**
     * <p>标题: getImageWidthAndHeight</p>
     * <p>描述: 计算多行文字所占的宽度和高度</p>
     * @param message
     * @param baseFont
     * @param text_font_size
     * @return float[] {宽度, 高度}
     */
    public static float[] getImageWidthAndHeight(String message, BaseFont baseFont, int text_font_size) {
        float imgWidth = 0;
        float imgHeight = 0;
        String[] texts = message.split("\n");
        for (int i = 0; i < texts.length; i++) {
            float width = getTextWidth(baseFont, texts[i], text_font_size);
            if (imgWidth < width)
                imgWidth = width;
        }
        imgHeight = (text_font_size) * texts.length + (text_font_size)
                / 2;
        imgWidth = imgWidth + (text_font_size) / 2;
        return new float[] { imgWidth, imgHeight };
    }
    
}
