/*
 * Tests the server-backed signing shell against the stub servers. shell() builds a two-page PDF
 * with KEYWORD on both pages, sets the seal image and initialises the shell, storing the input and
 * output files in fields that the tests read later. The tests sign with different integer modes
 * and check the certificate and signature dictionary with iText. They also check the XML that
 * aztSign pulls out of the signature, then change bytes to show that online verification fails.
 */
package com.dratetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.pdfsign.SealControl;
import com.dratetro.stubs.StubServer;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerSignShellTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set on every shell() call; a second call replaces both.
	 */
	private File in;
	private File out;

	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
	}

	private ServerSignShell shell() throws Exception {
		in = TestFiles.pdf(tmp.getRoot(), "one KEYWORD", "two KEYWORD");
		out = new File(tmp.getRoot(), "out.pdf");
		ServerSignShell shell = new ServerSignShell();
		shell.setSealImg(TestFiles.sealPng());
		assertEquals("0", shell.init(in.getPath(), out.getPath(), true));
		return shell;
	}

	/**
	 * Decodes the original bytes of the first signature's AZTSign entry as UTF-8, so the XML text
	 * comes back as stored.
	 */
	private static String aztSign(File file) throws Exception {
		PdfReader reader = new PdfReader(file.getPath());
		AcroFields fields = reader.getAcroFields();
		String xml = new String(fields.getSignatureDictionary(fields.getSignatureNames().get(0))
				.getAsString(com.dratetro.itextpdf.text.pdf.PdfName.AZTSign).getOriginalBytes(), "UTF-8");
		reader.close();
		return xml;
	}

	@Test
	public void signsWithTheSignOneServersCertificate() throws Exception {
		ServerSignShell shell = shell();
		assertEquals("0", shell.addSeal("KEYWORD"));
		assertEquals("0", shell.addSeal(300F, 400F, 1));
		assertTrue(shell.sign(0));
		shell.close();
		assertTrue(SealControl.verifySign(out.getPath()));
		PdfReader reader = new PdfReader(out.getPath());
		AcroFields fields = reader.getAcroFields();
		PdfPKCS7 pkcs7 = fields.verifySignature(fields.getSignatureNames().get(0));
		// The signing certificate comes from the stub server, and its subject CN identifies it.
		assertTrue(pkcs7.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=SignOne Server"));
		assertTrue(fields.getSignatureDictionary(fields.getSignatureNames().get(0)).get(PdfName.CONTENTS) != null);
		reader.close();
	}

	@Test
	public void aztSignIsEmbeddedAndVerifiedOnline() throws Exception {
		ServerSignShell shell = shell();
		assertEquals("0", shell.addSeal(300F, 400F, 1));
		assertTrue(shell.sign(2));
		shell.close();
		String xml = aztSign(out);
		// SignSize must equal the length of the unsigned input, and Signdat must be present and
		// not empty.
		assertTrue(xml, xml.contains("SignSize=\"" + in.length() + "\"") && xml.contains("<SealImage>") && xml.contains("<Signdat>")
				&& xml.contains("<Cert>") && !xml.contains("<Signdat/>"));
		assertTrue(SealControl.verifySign(out.getPath()));
		assertTrue(shell.verifySignOnline(out.getPath()));
		// a byte of the original file (in the binary comment of the header)
		RandomAccessFile raf = new RandomAccessFile(out, "rw");
		raf.seek(11);
		int b = raf.read();
		raf.seek(11);
		raf.write(b ^ 1);
		raf.close();
		// One toggled bit in the signed file is enough to make online verification fail.
		assertFalse(shell.verifySignOnline(out.getPath()));
	}

	@Test
	public void anEarlierSignatureThatFailsFailsOnlineVerify() throws Exception {
		ServerSignShell shell = shell();
		assertEquals("0", shell.addSeal(300F, 400F, 1));
		assertTrue(shell.sign(2));
		shell.close();
		// a character of the first signature's Signdat changes, then the file is signed again
		RandomAccessFile raf = new RandomAccessFile(out, "rw");
		byte[] bytes = new byte[(int) raf.length()];
		raf.readFully(bytes);
		// ISO-8859-1 maps each byte to one char, so the string index equals the file offset; 20
		// past the start of the 9-character tag lands inside Signdat's content.
		int at = new String(bytes, "ISO-8859-1").indexOf("<Signdat>") + 20;
		raf.seek(at);
		// Writes a letter different from the current byte, so the file surely changes.
		raf.write(bytes[at] == 'A' ? 'B' : 'A');
		raf.close();
		File signed = new File(tmp.getRoot(), "signed.pdf");
		shell = new ServerSignShell();
		shell.setSealImg(TestFiles.sealPng());
		// The altered file becomes the input of a second signing, on page 2.
		assertEquals("0", shell.init(out.getPath(), signed.getPath(), true));
		assertEquals("0", shell.addSeal(300F, 400F, 2));
		assertTrue(shell.sign(2));
		shell.close();
		assertFalse(shell.verifySignOnline(signed.getPath()));
	}

	@Test
	public void pagingSealKeepsTheFirstSealAndTwoSealsAreRefused() throws Exception {
		ServerSignShell shell = shell();
		// A paging seal over both pages signed with mode 3 records OpType="3" in the XML and still
		// verifies online.
		assertTrue(shell.addMuPageSeal(1, 400, 2));
		assertTrue(shell.sign(3));
		shell.close();
		assertTrue(aztSign(out).contains("OpType=\"3\""));
		assertTrue(shell.verifySignOnline(out.getPath()));

		shell = shell();
		shell.addSeal(300F, 400F, 1);
		shell.addSeal(300F, 400F, 2);
		// Two ordinary seals signed with mode 2 are refused.
		assertFalse(shell.sign(2));
		shell.close();
	}
}
