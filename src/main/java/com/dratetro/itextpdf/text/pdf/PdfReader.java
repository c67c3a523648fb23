package com.dratetro.itextpdf.text.pdf;

import java.io.IOException;

/**
 * iText 的 PdfReader，可取得交叉引用表
 */
public class PdfReader extends com.itextpdf.text.pdf.PdfReader {

	public PdfReader(String filename) throws IOException {
		super(filename);
	}

	/**
	 * 交叉引用表：每个对象两项，偶数位为对象在文件中的偏移
	 */
	public long[] getXref() {
		return xref;
	}
}
