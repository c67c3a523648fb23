/*
 * Runs CmdSignShell.main end to end with input, output, pfxseal and command arguments. run creates
 * a two-page PDF, a test PFX and a seal PNG, and fills the PFX and IMG placeholders into pfxseal.
 * The tests cover mixed seal, text and paging-seal commands under one whole-document signature,
 * verifySign answers for signed, unsigned, updated and altered files, and timestamped stub-server
 * seals. They also cover soft seals from a file and from the servers, and runs that must write no
 * output: unknown codes, a wrong password, or a missing input.
 */
package com.dratetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.pdfsign.SealControl;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmdSignShellTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File in;
	private File out;

	/**
	 * Each call regenerates in and reuses the same out path, so loops delete out before the next
	 * run.
	 */
	private void run(String pfxseal, String command) throws Exception {
		in = TestFiles.pdf(tmp.getRoot(), "Page one KEYWORD here", "Page two");
		out = new File(tmp.getRoot(), "out.pdf");
		File pfx = TestFiles.write(tmp.getRoot(), "my.pfx", TestFiles.pfx("Seal Holder", 365));
		File seal = TestFiles.write(tmp.getRoot(), "seal.png", TestFiles.sealPng());
		// pfxseal is "type::parameters"; the placeholders PFX and IMG become the generated file
		// paths.
		pfxseal = pfxseal.replace("PFX", pfx.getPath()).replace("IMG", seal.getPath());
		CmdSignShell.main(new String[] { "input=" + in.getPath(), "output=" + out.getPath(), "pfxseal=" + pfxseal, "command=" + command });
	}

	@Test
	public void sealsTextAndPagingSealUnderOneSignature() throws Exception {
		// Commands are joined with ';', and each is "name::comma-separated arguments".
		run("pfx::PFX,123456,IMG,operator,S001", "addSealByPos::300,400,1;addSealByKey::KEYWORD,0;addSealByKeyIndex::KEYWORD,-1,0;"
				+ "addSealTextByKey::TEXT,KEYWORD,0,0;addSealTextByKeyIndex::TEXT,KEYWORD,1,0,0;addMuPageSeal::1,400,2");
		PdfReader reader = new PdfReader(out.getPath());
		AcroFields fields = reader.getAcroFields();
		assertEquals(1, fields.getSignatureNames().size());
		// Covering the whole document means no bytes follow the signed revision.
		assertTrue(fields.signatureCoversWholeDocument(fields.getSignatureNames().get(0)));
		// the seals and texts beyond the signature's own widget are drawn onto the pages
		assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("TEXT"));
		reader.close();
		assertTrue(SealControl.verifySign(out.getPath()));
	}

	/** Runs command=verifySign::file and returns the answer the command logs. */
	private static String verifySignCommand(File file) {
		final StringBuilder answer = new StringBuilder();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getRenderedMessage().startsWith("OperatorResult:")) {
					answer.append(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(CmdSignShell.class).addAppender(appender);
		CmdSignShell.main(new String[] { "command=verifySign::" + file.getPath() });
		Logger.getLogger(CmdSignShell.class).removeAppender(appender);
		return answer.toString();
	}

	@Test
	public void verifySignCommandFailsOnceASignedByteChanges() throws Exception {
		run("pfx::PFX,123456,IMG,operator,S001", "addSealByPos::300,400,1");
		assertEquals("OperatorResult:true", verifySignCommand(out));
		// The input file has never been signed, so verification must answer false.
		assertEquals("OperatorResult:false", verifySignCommand(in));
		// content added after the signature in an incremental update
		File updated = new File(tmp.getRoot(), "updated.pdf");
		PdfReader reader = new PdfReader(out.getPath());
		// Append mode writes an incremental update after the signed revision, so the signature no
		// longer covers the whole file.
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(updated), '\0', true);
		ColumnText.showTextAligned(stamper.getOverContent(1), Element.ALIGN_LEFT, new Phrase("ADDED"), 100, 100, 0);
		stamper.close();
		reader.close();
		assertEquals("OperatorResult:false", verifySignCommand(updated));
		// Flipping the low bit of the byte at offset 20, which is inside the first signed range,
		// must break the digest.
		RandomAccessFile raf = new RandomAccessFile(out, "rw");
		raf.seek(20);
		int b = raf.read();
		raf.seek(20);
		raf.write(b ^ 1);
		raf.close();
		assertEquals("OperatorResult:false", verifySignCommand(out));
	}

	@Test
	public void timestampOverTheStandInSealsChainsWhenTsaUse() throws Exception {
		com.dratetro.stubs.StubServer.start();
		// setConfig returns the previous value, which is restored in finally so the TSA setting
		// does not leak into other tests.
		String old = TestFiles.setConfig("TSA_USE", "true");
		try {
			// S001 and S002 hold a certificate and its CA
			for (String seal : new String[] { "dat_online::S001", "dat_online::S002" }) {
				run(seal, "addSealByPos::300,400,1");
				assertEquals(seal, "OperatorResult:true", verifySignCommand(out));
				PdfReader reader = new PdfReader(out.getPath());
				PdfPKCS7 pkcs7 = reader.getAcroFields().verifySignature("Signature1");
				// The chain must hold both the certificate and its CA, and the timestamp imprint
				// must match the signature.
				assertEquals(2, pkcs7.getSignCertificateChain().length);
				assertNotNull(pkcs7.getTimeStampToken());
				assertTrue(pkcs7.verifyTimestampImprint());
				reader.close();
				out.delete();
			}
		} finally {
			TestFiles.setConfig("TSA_USE", old);
		}
	}

	@Test
	public void softSealFromFileAndFromTheServersSigns() throws Exception {
		com.dratetro.stubs.StubServer.start();
		// Builds a seal data file from a PFX, its password, the seal image and the code "S9".
		byte[] dat = TestFiles.dat(TestFiles.pfx("Holder", 365), TestFiles.PFX_PASSWORD, TestFiles.sealPng(), "S9");
		File datFile = TestFiles.write(tmp.getRoot(), "seal.dat", dat);
		for (String seal : new String[] { "dat::" + datFile.getPath(), "dat_online::S001", "pfx_online::C001" }) {
			run(seal, "addSealByPos::300,400,1;addSealTextByKey::TEXT,KEYWORD,0,0");
			assertTrue(seal, SealControl.verifySign(out.getPath()));
			PdfReader reader = new PdfReader(out.getPath());
			String text = PdfTextExtractor.getTextFromPage(reader, 1);
			reader.close();
			// pfx_online: the seal text becomes the certificate's user name and the date
			assertTrue(seal + ": " + text, seal.startsWith("pfx_online") ? text.contains("张三") && !text.contains("TEXT") : text.contains("TEXT"));
			out.delete();
		}
	}

	@Test
	public void unknownSealCodeOrCertIdWritesNoSignedOutput() throws Exception {
		com.dratetro.stubs.StubServer.start();
		for (String seal : new String[] { "dat_online::S404", "pfx_online::C404" }) {
			run(seal, "addSealByPos::300,400,1");
			// The stub server does not know these codes, so no signed output may be written.
			assertFalse(seal, out.exists());
		}
	}

	@Test
	public void wrongPfxPasswordWritesNoSignedOutput() throws Exception {
		run("pfx::PFX,wrong,IMG,operator,S001", "addSealByPos::300,400,1");
		assertFalse(out.exists());
	}

	@Test
	public void missingInputWritesNoOutput() throws Exception {
		out = new File(tmp.getRoot(), "out.pdf");
		// The input file does not exist, so main must stop before writing the output.
		CmdSignShell.main(new String[] { "input=" + new File(tmp.getRoot(), "none.pdf"), "output=" + out, "pfxseal=dat::x.dat",
				"command=addSealByPos::300,400,1" });
		assertFalse(out.exists());
	}
}
