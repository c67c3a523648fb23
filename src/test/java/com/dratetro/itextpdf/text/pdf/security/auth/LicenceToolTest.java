/*
 * Tests the licence tools. It drives the JiaMiFrame window through its private fields to encrypt
 * an XML licence with a self-made PFX and decrypt it again. It then checks that DecryptUtil and
 * AuthValidater refuse that licence and a malformed or missing one, and that TempConfig stores a
 * chosen path. field reads private members by reflection, and click presses a button and returns
 * the status label text that each step asserts.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.PfxSignShell;
import com.dratetro.SignShell;
import com.dratetro.TestFiles;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenceToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The lookup is on JiaMiFrame itself, so only fields declared in that class are found.
	 */
	private static Object field(Object frame, String name) throws Exception {
		Field field = JiaMiFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(frame);
	}

	private static String click(JiaMiFrame frame, String button) throws Exception {
		((AbstractButton) field(frame, button)).doClick();
		return ((JLabel) field(frame, "msgjLabel4")).getText();
	}

	/** JiaMiFrame writes a .lic with a PFX of one's own; the licence check refuses it and signing still works. */
	@Test
	public void ownLicenceIsWrittenAndCheckedButNotAccepted() throws Exception {
		// The frame is a Swing window, so without a display the test is skipped rather than
		// failed.
		Assume.assumeFalse("JiaMiFrame needs a display (DISPLAY, e.g. Xvfb)", GraphicsEnvironment.isHeadless());
		File pfx = TestFiles.write(tmp.getRoot(), "own.pfx", TestFiles.pfx("Licensor", 365));
		File xml = TestFiles.write(tmp.getRoot(), "licence.xml", ("<License><ProjectNo>P001</ProjectNo><Product code=\"CLD-0001\" type=\"0\"/>"
				+ "<ExpiryDate>2099-01-01</ExpiryDate></License>").getBytes("UTF-8"));
		File lic = new File(tmp.getRoot(), "licence.lic");
		JiaMiFrame frame = new JiaMiFrame();
		try {
			((JTextField) field(frame, "pfxPathTextField")).setText(pfx.getPath());
			((JTextField) field(frame, "pfxPassWordTextField")).setText(TestFiles.PFX_PASSWORD);
			((JTextField) field(frame, "xmlPathTextField")).setText(xml.getPath());
			((JTextField) field(frame, "licPathjTextField1")).setText(lic.getPath());
			// Encrypting reports success together with the output path, and the .lic file must
			// exist afterwards.
			assertEquals("加密成功，文件保存路径：" + lic.getPath(), click(frame, "jiaMiBtn"));
			assertTrue(lic.exists());
			assertEquals("解密成功！", click(frame, "jieMiBtn"));
			((JTextField) field(frame, "pfxPathTextField")).setText("");
			assertEquals("请选择PFX文件", click(frame, "jiaMiBtn"));
		} finally {
			// Disposing in finally releases the window even when an assertion fails.
			frame.dispose();
		}
		// not made with the maker's key: refused, and the licence stays invalid
		assertNull(DecryptUtil.decrypy(new String(Files.readAllBytes(lic.toPath()))));
		// Loading the licence through SignShell leaves validation false and the project number
		// empty, yet signing below still succeeds.
		SignShell.loadLic(lic.getPath());
		assertFalse(AuthValidater.validateAll("CLD-0001", "0"));
		assertEquals("", AuthValidater.getProjectNo());
		File in = TestFiles.pdf(tmp.getRoot(), "page");
		PfxSignShell shell = new PfxSignShell();
		shell.initSoftSeal(TestFiles.pfx("Holder", 365), TestFiles.sealPng(), TestFiles.PFX_PASSWORD);
		shell.init(in.getPath(), new File(tmp.getRoot(), "out.pdf").getPath(), true);
		shell.addSeal(300F, 400F, 1);
		assertTrue(shell.sign());
		shell.close();
	}

	@Test
	public void malformedOrMissingLicenceIsRefused() throws Exception {
		// A string without the separator and a short one containing it both decrypt to null.
		assertNull(DecryptUtil.decrypy("no-separator"));
		assertNull(DecryptUtil.decrypy("abcd_0011"));
		// A path that does not exist leaves the same refused state as a bad licence.
		AuthValidater.loadLicense(new File(tmp.getRoot(), "none.lic").getPath());
		assertFalse(AuthValidater.validateAll("CLD-0001", "0"));
		assertEquals("", AuthValidater.getProjectNo());
	}

	@Test
	public void tempConfigKeepsTheChosenPaths() throws Exception {
		// TempConfig writes c.properties in GBK under its USER_DIR; on disk the backslashes become
		// forward slashes, while getValue returns the value as it was set.
		TempConfig.setValue(TempConfig.XML_PATH, "C:\\licences\\a.xml");
		Properties saved = new Properties();
		saved.load(new java.io.InputStreamReader(new java.io.FileInputStream(new File(TempConfig.USER_DIR, "c.properties")), "GBK"));
		assertEquals("C:/licences/a.xml", saved.getProperty(TempConfig.XML_PATH));
		assertEquals("C:\\licences\\a.xml", TempConfig.getValue(TempConfig.XML_PATH));
	}
}
