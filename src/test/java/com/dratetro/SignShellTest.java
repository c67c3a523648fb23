/*
 * Tests the base SignShell's page editing without signing, and its document utilities. unsigned()
 * passes false as the last init argument, so close writes the edits straight to out.pdf. That file
 * is then read back with iText's text extractor or by counting XObjects. Other tests sign through
 * a PfxSignShell, encrypt a PDF, and count pages and signatures from a path or a stream.
 */
package com.dratetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignShellTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final File out() {
		return new File(tmp.getRoot(), "out.pdf");
	}

	private SignShell unsigned() throws Exception {
		SignShell shell = new SignShell();
		assertEquals("0", shell.init(TestFiles.pdf(tmp.getRoot(), "one KEYWORD", "two").getPath(), out().getPath(), false));
		return shell;
	}

	/** Number of images drawn on a page (XObjects in its resources). */
	private static int images(PdfReader reader, int page) {
		// Counts every entry of the page's XObject dictionary, so masks and forms registered there
		// count as well; a page without the dictionary gives 0.
		PdfDictionary xobjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		return xobjects == null ? 0 : xobjects.size();
	}

	@Test
	public void pageWorkShowsOnThePages() throws Exception {
		SignShell shell = unsigned();
		byte[] png = TestFiles.sealPng();
		File pngFile = TestFiles.write(tmp.getRoot(), "w.png", png);
		assertTrue(shell.addText("ADDED TEXT 文字", 100, 700, 1));
		assertTrue(shell.addAnnotation("NOTE TEXT", 100, 650, 2));
		assertTrue(shell.addImage(png, 50, 50, 100, 500, 1));
		// The image is placed at offset (0, 0) from the keyword, which is on page 1.
		assertTrue(shell.addImage(png, 0, 0, "KEYWORD"));
		assertTrue(shell.addBarcode("12345", "QRCode", 80, 80, 300, 300, 1));
		assertTrue(shell.addBarcode("12345", "PDF417", 120, 40, 300, 200, 1));
		assertTrue(shell.addBarcode("12345", "CodaBar", 120, 40, 300, 100, 2));
		assertTrue(shell.addWaterMark(png, 10, 10, 2));
		assertTrue(shell.addWaterMark(png, 10, 10, 2, 0.5F));
		assertTrue(shell.addWaterMark(pngFile.getPath(), 10, 10, 2));
		assertTrue(shell.addWaterMark(pngFile.getPath(), 10, 10, 2, 0.5F));
		assertTrue(shell.addWaterMarkAllPage(png, 20, 20, 0.3F));
		assertTrue(shell.addWaterMarkAllPage(pngFile.getPath(), 20, 20, 0.3F));
		shell.close();
		PdfReader reader = new PdfReader(out().getPath());
		assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("ADDED TEXT 文字"));
		String page2 = PdfTextExtractor.getTextFromPage(reader, 2);
		assertTrue(page2, page2.contains("NOTE TEXT") && page2.contains("12345"));
		// page 1: image and keyword image (each with its transparency mask), QR code, PDF417, two all-page watermarks;
		// page 2: CodaBar, four watermarks, two all-page ones
		assertEquals(8, images(reader, 1));
		assertEquals(7, images(reader, 2));
		reader.close();
	}

	@Test
	public void sealTextByKeywordIndexAndPositionIsSigned() throws Exception {
		PfxSignShell shell = new PfxSignShell();
		shell.initSoftSeal(TestFiles.pfx("Holder", 365), TestFiles.sealPng(), TestFiles.PFX_PASSWORD);
		shell.init(TestFiles.pdf(tmp.getRoot(), "one KEYWORD", "two KEYWORD").getPath(), out().getPath(), true);
		// The newline splits the text into two lines. Page 2 must show both keyword texts, and -1
		// picks the last occurrence, which is on page 2.
		assertTrue(shell.addSealText("甲方盖章\n2026年", "KEYWORD"));
		assertTrue(shell.addSealText("INDEXED", "KEYWORD", -1));
		assertTrue(shell.addSealText("PLACED", 100, 100, 1));
		// A keyword that is nowhere in the document answers false.
		assertFalse(shell.addSealText("NONE", "NOWHERE"));
		assertTrue(shell.sign());
		shell.close();
		assertTrue(shell.verifySign(out().getPath()));
		PdfReader reader = new PdfReader(out().getPath());
		String page2 = PdfTextExtractor.getTextFromPage(reader, 2);
		assertTrue(page2, page2.contains("甲方盖章") && page2.contains("INDEXED"));
		assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("PLACED"));
		reader.close();
	}

	@Test
	public void encryptedPdfOpensOnlyWithThePassword() throws Exception {
		File in = TestFiles.pdf(tmp.getRoot(), "secret");
		File encrypted = new File(tmp.getRoot(), "enc.pdf");
		// encryPdf writes a copy that needs the user password pw to open.
		assertTrue(new SignShell().encryPdf(in.getPath(), encrypted.getPath(), "pw"));
		try {
			new PdfReader(encrypted.getPath());
			fail("opened without the password");
		} catch (BadPasswordException expected) {
			// refused
		}
		// With the password bytes the reader opens the file and the page text can be extracted.
		PdfReader reader = new PdfReader(encrypted.getPath(), "pw".getBytes());
		assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("secret"));
		reader.close();
	}

	@Test
	public void initFailsWhenTheDocumentCannotBeStamped() throws Exception {
		// opened with the user password only, the document may not be changed
		File in = TestFiles.pdf(tmp.getRoot(), "secret");
		File encrypted = new File(tmp.getRoot(), "enc.pdf");
		PdfStamper stamper = new PdfStamper(new PdfReader(in.getPath()), new FileOutputStream(encrypted));
		// The owner password differs from the user password and only printing is allowed, so a
		// reader opened with "user" may not be stamped.
		stamper.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
		stamper.close();
		for (boolean isIncludeSign : new boolean[] { false, true }) {
			SignShell shell = new SignShell();
			// init answers 99 whether or not a signature is planned, and close is still called on
			// the failed shell.
			assertEquals("99", shell.init(encrypted.getPath(), out().getPath(), "user".getBytes(), isIncludeSign));
			shell.close();
		}
	}

	@Test
	public void pageAndSignatureCounts() throws Exception {
		SignShell shell = unsigned();
		// Without an argument the initialised document is counted; after close, the path form
		// reads the written file.
		assertEquals(2, shell.getPageCount());
		shell.close();
		assertEquals(2, shell.getPageCount(out().getPath()));
		assertEquals(0, shell.getSignCount(out().getPath()));
		PfxSignShell signer = new PfxSignShell();
		signer.initSoftSeal(TestFiles.pfx("Holder", 365), TestFiles.sealPng(), TestFiles.PFX_PASSWORD);
		File signed = new File(tmp.getRoot(), "signed.pdf");
		signer.init(out().getPath(), signed.getPath(), true);
		signer.addSeal(300F, 400F, 1);
		signer.sign();
		signer.close();
		// The stream form and the path form must both count the one signature.
		InputStream in = new FileInputStream(signed);
		assertEquals(1, signer.getSignCount(in));
		in.close();
		assertEquals(1, signer.getSignCount(signed.getPath()));
	}
}
