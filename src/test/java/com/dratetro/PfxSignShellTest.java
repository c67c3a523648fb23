/*
 * Tests the PFX soft-seal signing shell. Each test builds a PDF in a temporary folder and loads a
 * generated PFX and seal image through one of the initSoftSeal forms. It then places seals by
 * keyword, by coordinates or as paging seals, and signs. beans reads the shell's SignBean list, so
 * page and rectangle can be checked before sign runs. signAndRead signs, closes and reopens the
 * output, so each test that uses it also shows that the file verifies. Config switches set through
 * TestFiles.setConfig apply to the whole process and are restored in finally blocks.
 */
package com.dratetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.pdfsign.bean.SignBean;
import com.dratetro.pdfsign.exceptions.InvalidatePfxSealException;
import com.dratetro.pdfsign.server.ShellExtendForSubCerter;
import com.dratetro.stubs.StubServer;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PfxSignShellTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
	}

	/**
	 * With no pages given, the PDF has three pages: KEYWORD appears twice on page 1 and once on
	 * page 2, so one keyword seal gives three placements.
	 */
	private PfxSignShell shell(String... pages) throws Exception {
		File in = TestFiles.pdf(tmp.getRoot(), pages.length == 0 ? new String[] { "one KEYWORD a KEYWORD", "two KEYWORD", "three" } : pages);
		PfxSignShell shell = new PfxSignShell();
		shell.initSoftSeal(TestFiles.pfx("Holder", 365), TestFiles.sealPng(), TestFiles.PFX_PASSWORD);
		assertEquals("0", shell.init(in.getPath(), out().getPath(), true));
		return shell;
	}

	private File out() {
		return new File(tmp.getRoot(), "out.pdf");
	}

	/**
	 * Reads the seal list straight from the shell's sealControl; it grows with each addSeal, in
	 * call order.
	 */
	private List<SignBean> beans(SignShell shell) {
		return shell.sealControl.getSap().getSignBeanList();
	}

	/**
	 * Order matters: close writes out.pdf, and only then can the file be verified and parsed.
	 * Returns the PKCS#7 of the first signature field.
	 */
	private PdfPKCS7 signAndRead(PfxSignShell shell) throws Exception {
		assertTrue(shell.sign());
		shell.close();
		assertTrue(shell.verifySign(out().getPath()));
		PdfReader reader = new PdfReader(out().getPath());
		AcroFields fields = reader.getAcroFields();
		return fields.verifySignature(fields.getSignatureNames().get(0));
	}

	@Test
	public void everySoftSealFormSigns() throws Exception {
		byte[] pfx = TestFiles.pfx("Holder", 365);
		// The dat form bundles the PFX, its password, the seal image and the code S9; below it is
		// loaded both from a file and from bytes.
		byte[] dat = TestFiles.dat(pfx, TestFiles.PFX_PASSWORD, TestFiles.sealPng(), "S9");
		ShellExtendForSubCerter fromServer = new ShellExtendForSubCerter();
		fromServer.setCharsetName("GBK");
		// initCert asks the stub's certificate service for C001 and answers 0 on success; the GBK
		// charset decodes the holder name as 张三.
		assertEquals(0, fromServer.initCert("http://127.0.0.1:18080/certQuery", "C001"));
		assertEquals("张三", fromServer.getUserName());
		// Forms 0 to 3 are the dat file path, the dat bytes, the raw PFX with image and password,
		// and the certificate fetched from the server; each one signs the same one-keyword page.
		for (int form = 0; form < 4; form++) {
			File in = TestFiles.pdf(tmp.getRoot(), "KEYWORD");
			PfxSignShell shell = new PfxSignShell();
			if (form == 0) {
				shell.initSoftSeal(TestFiles.write(tmp.getRoot(), "seal.dat", dat).getPath());
			} else if (form == 1) {
				shell.initSoftSeal(dat);
			} else if (form == 2) {
				shell.initSoftSeal(pfx, TestFiles.sealPng(), TestFiles.PFX_PASSWORD);
			} else {
				shell.initSoftSeal(fromServer);
			}
			shell.init(in.getPath(), out().getPath(), true);
			assertEquals("0", shell.addSeal("KEYWORD"));
			assertNotNull(signAndRead(shell));
		}
	}

	@Test
	public void expiredOrWrongPasswordPfxIsRefused() throws Exception {
		// Each row is {validity days, password}: a PFX valid for 0 days with the right password,
		// and a 365-day PFX with a wrong password. initSoftSeal must throw
		// InvalidatePfxSealException for both.
		String[][] cases = { { "0", TestFiles.PFX_PASSWORD }, { "365", "wrong" } };
		for (String[] c : cases) {
			try {
				new PfxSignShell().initSoftSeal(TestFiles.pfx("Holder", Integer.parseInt(c[0])), TestFiles.sealPng(), c[1]);
				fail("accepted " + c[0] + " days, password " + c[1]);
			} catch (InvalidatePfxSealException expected) {
				// refused
			}
		}
	}

	@Test
	public void addSealFindsKeywordsByIndexAndPosition() throws Exception {
		PfxSignShell shell = shell();
		assertEquals("0", shell.addSeal("KEYWORD"));
		// One seal per occurrence: three hits give beans 0 to 2.
		assertEquals(3, beans(shell).size());
		assertEquals("0", shell.addSeal("KEYWORD", 1));
		assertEquals("0", shell.addSeal("KEYWORD", -1));
		List<SignBean> beans = beans(shell);
		// index 1 is the first occurrence, -1 the last one (page 2); the index call keeps full opacity
		assertEquals(beans.get(0).getRectangle().getLeft(), beans.get(3).getRectangle().getLeft(), 0.01);
		assertEquals(2, beans.get(4).getPage());
		assertEquals(1.0F, beans.get(4).getOpacity(), 0.0001);
		// The float pair shifts every occurrence, adding beans 5 to 7; bean 5 is bean 0 moved by
		// (10, 20).
		assertEquals("0", shell.addSeal("KEYWORD", 10F, 20F));
		assertEquals(beans.get(0).getRectangle().getLeft() + 10, beans.get(5).getRectangle().getLeft(), 0.01);
		assertEquals(beans.get(0).getRectangle().getBottom() + 20, beans.get(5).getRectangle().getBottom(), 0.01);
		assertEquals("0", shell.addSeal(300F, 400F, 3));
		assertEquals(3, beans.get(8).getPage());
		// A keyword found nowhere answers 7 and adds no bean.
		assertEquals("7", shell.addSeal("NOWHERE"));
		signAndRead(shell);
	}

	@Test
	public void locateModesAndOffsetsMoveTheSeal() throws Exception {
		PfxSignShell shell = shell();
		float[] lowerLeft = new float[5];
		// Modes 1 to 4 each add one seal at the same point, so bean mode-1 belongs to that mode;
		// lowerLeft is filled, but only the rectangles are asserted.
		for (int mode = 1; mode <= 4; mode++) {
			shell.setLocateMode(mode);
			shell.addSeal(300F, 400F, 1);
			lowerLeft[mode] = beans(shell).get(mode - 1).getRectangle().getLeft();
		}
		Rectangle centred = beans(shell).get(0).getRectangle();
		// Mode 1 centres the seal on the point; mode 2 puts its lower-left corner there.
		assertEquals(300, (centred.getLeft() + centred.getRight()) / 2, 0.01);
		assertEquals(400, (centred.getBottom() + centred.getTop()) / 2, 0.01);
		Rectangle leftDown = beans(shell).get(1).getRectangle();
		assertEquals(300, leftDown.getLeft(), 0.01);
		assertEquals(400, leftDown.getBottom(), 0.01);
		shell.setLocateMode(2);
		shell.setLeftOffset(15);
		shell.setUpOffset(25);
		// The offsets add to the mode-2 corner, giving (300+15, 400+25) = (315, 425); this is bean
		// 4 because the loop added four.
		shell.addSeal(300F, 400F, 1);
		Rectangle moved = beans(shell).get(4).getRectangle();
		assertEquals(315, moved.getLeft(), 0.01);
		assertEquals(425, moved.getBottom(), 0.01);
	}

	/** The largest right edge of the images drawn on a page's content. */
	private static float imagesRightEdge(PdfReader reader, int page) throws Exception {
		// A one-element array, because the anonymous listener can only write through an
		// effectively final local.
		final float[] right = new float[1];
		new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
			public void renderImage(ImageRenderInfo info) {
				Matrix ctm = info.getImageCTM();
				// In the image CTM, I31 is the x translation and I11 the x scale, which is the
				// image width when the image is not rotated; their sum is its right edge.
				right[0] = Math.max(right[0], ctm.get(Matrix.I31) + ctm.get(Matrix.I11));
			}

			public void renderText(TextRenderInfo info) {
			}

			public void beginTextBlock() {
			}

			public void endTextBlock() {
			}
		});
		return right[0];
	}

	@Test
	public void lastOddPageTakesTheRestOfThePagingSeal() throws Exception {
		// MUSEAL_IS_WHOLE_IMG is process-wide, so the finally block restores the old value.
		String old = TestFiles.setConfig("MUSEAL_IS_WHOLE_IMG", "true");
		try {
			PfxSignShell shell = shell("one", "two", "three", "four");
			assertTrue(shell.addMuPageSeal(1, 400, 4, 1));
			// page 1 the first quarter, page 3 (the last odd page) the other three
			assertEquals(3, beans(shell).get(1).getPage());
			// Three quarters are compared with three times one quarter, within 2 units, to allow
			// for rounding.
			assertEquals(3 * beans(shell).get(0).getRectangle().getWidth(), beans(shell).get(1).getRectangle().getWidth(), 2);
			shell.close();
		} finally {
			TestFiles.setConfig("MUSEAL_IS_WHOLE_IMG", old);
		}
	}

	@Test
	public void pagingSealsEndAtThePageEdges() throws Exception {
		// a seal image without DPI (the default DPI applies) and one of 150 DPI
		for (byte[] seal : new byte[][] { TestFiles.sealPng(), com.dratetro.pdfsign.seal.draw.ImageProcess.drawRectangleSealImg("财务专用章") }) {
			PfxSignShell shell = shell();
			shell.initSoftSeal(TestFiles.pfx("Holder", 365), seal, TestFiles.PFX_PASSWORD);
			// These three paging-seal calls on the three-page document give six slices, on the
			// pages listed below in order.
			assertTrue(shell.addMuPageSeal(1, 400, 3));
			assertTrue(shell.addMuPageSeal(1, 400, 2, 1));
			assertTrue(shell.addMuPageSeal(0, 400, 2, 2));
			int[] pages = { 1, 2, 3, 1, 3, 2 };
			for (int i = 0; i < pages.length; i++) {
				assertEquals(pages[i], beans(shell).get(i).getPage());
				Rectangle rect = beans(shell).get(i).getRectangle();
				// Slices 0 to 4 must end at the right page edge x=595; slice 5, on page 2, must
				// start at the left edge x=0; each is checked within half a unit.
				assertEquals("slice " + i, i < 5 ? 595 : 0, i < 5 ? rect.getRight() : rect.getLeft(), 0.5);
			}
			signAndRead(shell);

			// A new shell is needed for the image variant, because the first one has been signed
			// and closed.
			shell = shell();
			shell.initSoftSeal(TestFiles.pfx("Holder", 365), seal, TestFiles.PFX_PASSWORD);
			assertTrue(shell.addMuPageSealByImg(1, 400, 2));
			signAndRead(shell);
			PdfReader reader = new PdfReader(out().getPath());
			// On every page the drawn slice of the paging image must reach the right edge of the
			// 595-wide page.
			for (int page = 1; page <= 3; page++) {
				assertEquals("page " + page, 595, imagesRightEdge(reader, page), 0.5);
			}
			reader.close();
		}
	}

	@Test
	public void sealLogGoesToEsa2012ByCertificateLength() throws Exception {
		// SEAL_LOG is switched on only for this test and restored afterwards.
		String old = TestFiles.setConfig("SEAL_LOG", "true");
		try {
			// Certificates valid for 365 and for 7 days take different log paths: the long one
			// writes the seal log with seal code and operator, the short one only the
			// short-certificate log.
			for (int days : new int[] { 365, 7 }) {
				File in = TestFiles.pdf(tmp.getRoot(), "page");
				PfxSignShell shell = new PfxSignShell();
				shell.initSoftSeal(TestFiles.pfx("Holder", days), TestFiles.sealPng(), TestFiles.PFX_PASSWORD);
				shell.initLogInfo("operator", "S" + days);
				shell.init(in.getPath(), out().getPath(), true);
				shell.addSeal(300F, 400F, 1);
				// Cleared after the seal is placed, so the log holds only what sign sends.
				StubServer.LOG.clear();
				assertTrue(shell.sign());
				shell.close();
				String logged = StubServer.LOG.toString();
				if (days == 365) {
					assertTrue(logged, logged.contains("ESA2012 seal log: sealCode=S365 operLoginName=operator fileName=in.pdf cert=yes"));
				} else {
					assertTrue(logged, logged.contains("short-certificate log") && logged.contains("fileName=in.pdf"));
					assertFalse(logged, logged.contains("seal log: sealCode"));
				}
			}
		} finally {
			TestFiles.setConfig("SEAL_LOG", old);
		}
	}
}
