/*
 * Opens a PDF through iText's best random-access source with no owner password, and exposes the
 * inherited protected cross-reference array so callers can look up object offsets.
 */
package com.dratetro.itextpdf.text.pdf;

import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;

/**
 * iText 的 PdfReader，可取得交叉引用表。文档按需读取（partial），读取后保留交叉引用表。
 */
public class PdfReader extends com.itextpdf.text.pdf.PdfReader {

	public PdfReader(String filename) throws IOException {
		super(new RandomAccessFileOrArray(new RandomAccessSourceFactory().createBestSource(filename)), null);
	}

	/**
	 * 交叉引用表：每个对象两项，偶数位为对象在文件中的偏移
	 */
	public long[] getXref() {
		return xref;
	}
}
