/*
 * Checks PdfForm.main against fixed Windows paths. The test writes a one-page form with three text
 * fields, removes any earlier output, runs main and reopens the result. The result must have no
 * fields left and show the three values as ordinary page text.
 */
package com.dratetro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class PdfFormTest {

	/** PdfForm.main fills the fields 1, 2, 3 of D:\form.pdf in the working directory and flattens them into D:\form_1.pdf. */
	@Test
	public void fillsAndFlattensTheForm() throws Exception {
		File form = new File("D:\\form.pdf");
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(form));
		document.open();
		document.add(new com.itextpdf.text.Paragraph("form"));
		for (int i = 1; i <= 3; i++) {
			// Each field is 100 wide and 20 high, stacked 40 points apart: field 1 spans y 660 to
			// 680 and field 3 spans 580 to 600.
			TextField field = new TextField(writer, new Rectangle(100, 700 - 40 * i, 200, 720 - 40 * i), String.valueOf(i));
			PdfFormField formField = field.getTextField();
			writer.addAnnotation(formField);
		}
		document.close();
		File filled = new File("D:\\form_1.pdf");
		// Deleting the old output first means the reader below can only open a file produced by
		// this run of main.
		filled.delete();
		PdfForm.main(new String[0]);
		PdfReader reader = new PdfReader(filled.getPath());
		// Zero AcroForm fields shows that flattening removed them.
		assertEquals(0, reader.getAcroFields().getFields().size());
		String text = PdfTextExtractor.getTextFromPage(reader, 1);
		assertTrue(text, text.contains("1") && text.contains("2") && text.contains("3"));
		reader.close();
	}
}
