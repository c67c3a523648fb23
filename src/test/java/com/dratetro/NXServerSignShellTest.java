/*
 * Tests the device-backed signing shell end to end against stub servers that are started once for
 * the class. Each test builds a PDF in its own temporary folder and signs it through
 * NXServerSignShell or the NXServerSignShellUtils helpers. It then reopens the result with iText
 * to check signatures and field positions, and checks the string codes the shell answers. The sign
 * helper follows the call order init, optional addSeal, sign, close. Every test writes to the same
 * out.pdf, so each signing overwrites the one before. flipByte and widgetLeft read back or damage
 * the signed file so that each verification path can be reached.
 */
package com.dratetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.pdfsign.SealControl;
import com.dratetro.pdfsign.bean.CertInfo;
import com.dratetro.pdfsign.server.SignUtil;
import com.dratetro.pdfsign.util.NXServerSignShellUtils;
import com.dratetro.stubs.StubServer;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NXServerSignShellTest {

	/**
	 * A fresh temporary folder for each test method; out() resolves inside it, so files never
	 * carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before any test of the class, because every shell call here needs the stub server
	 * already listening.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
	}

	private File out() {
		return new File(tmp.getRoot(), "out.pdf");
	}

	/**
	 * Runs init, addSeal, sign and close on a one-page PDF that contains KEYWORD, so a keyword
	 * seal has a place to go. With withSeal false the document has no seal when sign runs. The
	 * sign code is returned unchanged so callers can assert it.
	 */
	private String sign(String container, boolean timestamp, boolean withSeal) throws Exception {
		NXServerSignShell shell = new NXServerSignShell();
		shell.init(TestFiles.pdf(tmp.getRoot(), "one KEYWORD").getPath(), out().getPath(), true);
		if (withSeal) {
			assertEquals("0", shell.addSeal(TestFiles.sealPng(), "KEYWORD", 1.0F));
		}
		String result = shell.sign(container, timestamp);
		shell.close();
		return result;
	}

	/**
	 * XOR with 1 toggles the lowest bit of one byte in place, e.g. 0x25 becomes 0x24. The file
	 * keeps its length but no longer matches any digest taken over it. read advances the file
	 * pointer, hence the second seek before write.
	 */
	private static void flipByte(File file, long offset) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(offset);
		int b = raf.read();
		raf.seek(offset);
		raf.write(b ^ 1);
		raf.close();
	}

	/**
	 * Left edge, in PDF user units, of the first widget of the first signature field; used to
	 * compare where two signings put the seal.
	 */
	private static float widgetLeft(String pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		AcroFields fields = reader.getAcroFields();
		float left = fields.getFieldPositions(fields.getSignatureNames().get(0)).get(0).position.getLeft();
		reader.close();
		return left;
	}

	@Test
	public void signsWithTheDeviceAndVerifies() throws Exception {
		// This shell is never initialised, so verifySign and getSignInfo work from the file path
		// alone.
		NXServerSignShell shell = new NXServerSignShell();
		assertEquals("0", sign("rsa1", false, true));
		assertTrue(SealControl.verifySign(out().getPath()));
		assertEquals("0", shell.verifySign(out().getPath(), "rsa1"));
		String info = shell.getSignInfo(out().getPath(), "rsa1");
		assertTrue(info, info.startsWith("[{certNumber:") && info.contains("holderName:纳税人1") && info.contains("signDate:"));
		PdfReader reader = new PdfReader(out().getPath());
		// The digest algorithm is read from the PKCS#7 object that iText rebuilds from the
		// signature dictionary.
		assertEquals("SHA256", reader.getAcroFields().verifySignature(reader.getAcroFields().getSignatureNames().get(0)).getHashAlgorithm());
		// the signature field loses its name: unreadable, not a crash
		reader.getPageN(1).getAsArray(PdfName.ANNOTS).getAsDict(0).remove(PdfName.T);
		// After /T is removed from page 1's first annotation and the file is saved again through a
		// stamper, the signature can no longer be looked up by name, and both calls answer 99.
		File unnamed = new File(tmp.getRoot(), "unnamed.pdf");
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(unnamed));
		stamper.close();
		assertEquals("99", shell.verifySign(unnamed.getPath(), "rsa1"));
		assertEquals("99", shell.getSignInfo(unnamed.getPath(), "rsa1"));
		// a document without a signature does not pass
		String unsigned = TestFiles.pdf(tmp.getRoot(), "unsigned").getPath();
		assertEquals("14", shell.verifySign(unsigned, "rsa1"));
		assertEquals("14", shell.verifySign(unsigned, "rsa1", false));

		// An annotation added after signing changes the file outside the signed revision;
		// verifySign answers 17 for this, distinct from the 14 for an unsigned file.
		File annotated = new File(tmp.getRoot(), "annotated.pdf");
		assertTrue(NXServerSignShellUtils.addAnnotation(out().getPath(), annotated.getPath(), "批注\nnote", 10, 10, 80, 40, 12, 1));
		assertEquals("17", shell.verifySign(annotated.getPath(), "rsa1"));
		// a container the device does not have
		assertEquals("99", shell.verifySign(out().getPath(), "rsa9"));
		assertEquals("99", shell.verifySign(out().getPath(), "rsa9", true));

		// Offset 11 is near the start of the file, inside the signed byte range, so the digest
		// check fails and the answer is 14; a path that does not exist answers 13.
		flipByte(out(), 11);
		assertEquals("14", shell.verifySign(out().getPath(), "rsa1"));
		assertEquals("13", shell.verifySign(new File(tmp.getRoot(), "none.pdf").getPath(), "rsa1"));
	}

	@Test
	public void signErrorsAnswerTheirCodes() throws Exception {
		// With no seal added, sign answers 9; an unknown container answers 6 even when a seal is
		// present.
		assertEquals("9", sign("rsa1", false, false));
		assertEquals("6", sign("rsa99", false, true));
		// a seal on page 9 of a 3-page PDF, as the first seal or a later one
		for (int seals = 1; seals <= 2; seals++) {
			NXServerSignShell shell = new NXServerSignShell();
			shell.init(TestFiles.pdf(tmp.getRoot(), "one", "two", "three").getPath(), out().getPath(), true);
			if (seals == 2) {
				assertEquals("0", shell.addSeal(TestFiles.sealPng(), 300F, 400F, 1, 1.0F));
			}
			assertEquals("0", shell.addSeal(TestFiles.sealPng(), 300F, 400F, 9, 1.0F));
			assertEquals("11", shell.sign("rsa1", false));
			shell.close();
		}
	}

	@Test
	public void timestampIsAddedAndChecked() throws Exception {
		NXServerSignShell shell = new NXServerSignShell();
		assertEquals("0", sign("rsa1", true, true));
		// TSA_USE is off: no timestamp, so the timestamp check fails alone
		assertEquals("15", shell.verifySign(out().getPath(), "rsa1", true));
		// setConfig returns the previous value, which the finally block restores so that later
		// tests see the original TSA_USE even if signing throws.
		String old = TestFiles.setConfig("TSA_USE", "true");
		try {
			assertEquals("0", sign("rsa1", true, true));
		} finally {
			TestFiles.setConfig("TSA_USE", old);
		}
		// With a timestamp present, both the timestamp-checking and the plain verifySign pass;
		// after the byte flip both answer 14, so a digest failure is reported ahead of the
		// timestamp result.
		assertEquals("0", shell.verifySign(out().getPath(), "rsa1", true));
		assertEquals("0", shell.verifySign(out().getPath(), "rsa1", false));
		flipByte(out(), 11);
		assertEquals("14", shell.verifySign(out().getPath(), "rsa1", true));
		assertEquals("14", shell.verifySign(out().getPath(), "rsa1", false));
	}

	@Test
	public void pdfSginFetchesTheSealFromTheSocketServer() throws Exception {
		String in = TestFiles.pdf(tmp.getRoot(), "one KEYWORD", "two").getPath();
		String out = out().getPath();
		// The stub log is shared static state; clearing it leaves only this signing's request in
		// it.
		StubServer.LOG.clear();
		assertEquals("0", NXServerSignShellUtils.pdfSgin(in, out, "user1", "pwd1", "KEYWORD", 0, false, 1.0F));
		assertTrue(StubServer.LOG.toString(), StubServer.LOG.toString().contains("seal socket log: user1=|"));
		float left = widgetLeft(out);
		// The integer after the keyword shifts the seal to the right: 100 puts the widget exactly
		// 100 units right of the unshifted one, e.g. a left edge of 200 becomes 300.
		assertEquals("0", NXServerSignShellUtils.pdfSgin(in, out, "user1", "pwd1", "KEYWORD", 100, false, 1.0F));
		assertEquals(left + 100, widgetLeft(out), 0.01);
		// The extra string selects the container: with "2" the output verifies against rsa2.
		assertEquals("0", NXServerSignShellUtils.pdfSgin(in, out, "user1", "pwd1", "KEYWORD", 5, false, "2", 1.0F));
		assertEquals("0", new NXServerSignShell().verifySign(out, "rsa2"));
		assertEquals("0", NXServerSignShellUtils.pdfSgin(in, out, "user1", "pwd1", 300F, 400F, 2, false, 1.0F));
		// With "-99" signing still answers 0 and the output verifies against rsa1.
		assertEquals("0", NXServerSignShellUtils.pdfSgin(in, out, "user1", "pwd1", 100F, 100F, 1, false, "-99", 1.0F));
		assertEquals("0", new NXServerSignShell().verifySign(out, "rsa1"));

		// A wrong password answers 2, an empty keyword 8, and page 0 answers 10.
		assertEquals("2", NXServerSignShellUtils.pdfSgin(in, out, "user1", "wrong", "KEYWORD", 0, false, 1.0F));
		assertEquals("8", NXServerSignShellUtils.pdfSgin(in, out, "user1", "pwd1", "", 0, false, 1.0F));
		assertEquals("10", NXServerSignShellUtils.pdfSgin(in, out, "user1", "pwd1", 300F, 400F, 0, false, 1.0F));
	}

	@Test
	public void rotateXAndYSwapsOnARotatedPage() throws Exception {
		File in = TestFiles.pdf(tmp.getRoot(), "page");
		PdfReader reader = new PdfReader(in.getPath());
		// Puts /Rotate 90 on page 1 and saves a copy, so rotateXAndY is given a rotated page.
		reader.getPageN(1).put(com.itextpdf.text.pdf.PdfName.ROTATE, new com.itextpdf.text.pdf.PdfNumber(90));
		new PdfStamper(reader, new FileOutputStream(out())).close();
		PdfReader rotated = new PdfReader(out().getPath());
		// rotated by 90 degrees the page is 595 high
		assertArrayEquals(new float[] { 200, 595 - 100 }, NXServerSignShellUtils.rotateXAndY(100, 200, 1, rotated), 0.01F);
		// On the unrotated original the point comes back unchanged; on the rotated copy x and y
		// swap and y is measured from 595, so (100, 200) becomes (200, 495).
		assertArrayEquals(new float[] { 100, 200 }, NXServerSignShellUtils.rotateXAndY(100, 200, 1, new PdfReader(in.getPath())), 0.01F);
	}

	@Test
	public void certInfoOfTheDeviceContainers() throws Exception {
		// The stub device exposes exactly two containers; index 1 is the second.
		List<CertInfo> all = SignUtil.getListCertInfo();
		assertEquals(2, all.size());
		// The regex keeps only the CN value of the subject, e.g. "CN=纳税人2,O=x" gives "纳税人2".
		assertEquals("纳税人2", all.get(1).getUsername().replaceAll(".*CN=([^,]+).*", "$1"));
		assertEquals("91110000MA002", all.get(1).getSbh());
		// With the arguments 2, 5 and "rsa", only the second container (user2) comes back.
		List<CertInfo> range = SignUtil.getListCertInfo(2, 5, "rsa");
		assertEquals(1, range.size());
		assertEquals("user2", range.get(0).getUserid());
		CertInfo one = SignUtil.getCertInfo("rsa1");
		assertNotNull(one);
		assertEquals("1100" + 1, one.getTaxcode());
		assertEquals("税务机关1", one.getTaxname());
		// An unknown container gives null rather than an exception.
		assertNull(SignUtil.getCertInfo("rsa9"));
	}
}
