/*
 * Holds one extra PDF name constant beside the inherited iText ones; the private constructor keeps
 * the subclass from being instantiated.
 */
package com.dratetro.itextpdf.text.pdf;

/**
 * iText 的 PdfName，加上签章系统使用的名称
 */
public class PdfName extends com.itextpdf.text.pdf.PdfName {
	private static final long serialVersionUID = 1L;

	/** 签名字典中保存 AztSign 文档的键 */
	public static final com.itextpdf.text.pdf.PdfName AZTSign = new com.itextpdf.text.pdf.PdfName("AZTSign");

	private PdfName(String name) {
		super(name);
	}
}
