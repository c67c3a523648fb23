/*
 * Fills a form template read from a fixed path with three field values and writes a flattened copy
 * to a second fixed path, so the filled fields can no longer be edited. A PdfReader supplies the
 * template, and a PdfStamper built on it writes the changes through the output stream and exposes
 * the fields through getAcroFields.
 */
package com.dratetro.pdf;

import com.dratetro.pdfsign.util.CommonUtil;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.io.IOException;

public class PdfForm {
    /**
     * @param args
     */
    public static void main(String[] args) {
        // 1.取得模板文件
        PdfReader reader = null;
        // a.生成的新文件路径
        FileOutputStream out = null;
        try {
            // b.变量
            PdfStamper stamp = null;
            AcroFields form = null;
            
            reader = new PdfReader("D:\\form.pdf"); // 取得pdf模板
            out = new FileOutputStream("D:\\form_1.pdf"); // 生成的新的带有数据的文件，这个文件是最终结果
            // 关键点loadPDF
            stamp = new PdfStamper(reader, out);
            // 关键点getAcroField
            form = stamp.getAcroFields();
            // 2.设置数据
            form.setField("1", "1");
            form.setField("2", "2");
            form.setField("3", "3");
            // 3.平整化表单，使域不可再编辑
            stamp.setFormFlattening(true);
            // Closing the stamper is what writes the finished document to the output stream, so it
            // has to come before the reader is closed.
            stamp.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.close(out);
            if (reader != null) {
                reader.close();
            }
        }
    }
}
