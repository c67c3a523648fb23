/*
 * Tests the licence tool. It drives JiaMiFrame's buttons through reflection and reads its message
 * label after each click. It checks that a licence made with a PFX of one's own is written but
 * then refused by DecryptUtil and AuthValidater, while signing still works. It also checks that
 * PFXControl signs with an RSA key whose certificate an EC key signed, and that TempConfig saves
 * paths with forward slashes.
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenceToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads a private JiaMiFrame field by name through reflection; if the field is renamed,
	 * getDeclaredField throws NoSuchFieldException.
	 */
	private static Object field(Object frame, String name) throws Exception {
		Field field = JiaMiFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(frame);
	}

	/**
	 * doClick fires the button's action listeners before it returns, so the label read right after
	 * holds that click's message.
	 */
	private static String click(JiaMiFrame frame, String button) throws Exception {
		((AbstractButton) field(frame, button)).doClick();
		return ((JLabel) field(frame, "msgjLabel4")).getText();
	}

	/** JiaMiFrame writes a .lic with a PFX of one's own; the licence check refuses it and signing still works. */
	@Test
	public void ownLicenceIsWrittenAndCheckedButNotAccepted() throws Exception {
		// On a headless JVM the frame cannot be created, so the test is skipped rather than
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
			// The first click writes the .lic and the second reads it back; clearing the PFX path
			// then makes the write button answer its missing-PFX message.
			assertEquals("加密成功，文件保存路径：" + lic.getPath(), click(frame, "jiaMiBtn"));
			assertTrue(lic.exists());
			assertEquals("解密成功！", click(frame, "jieMiBtn"));
			((JTextField) field(frame, "pfxPathTextField")).setText("");
			assertEquals("请选择PFX文件", click(frame, "jiaMiBtn"));
		} finally {
			frame.dispose();
		}
		// not made with the maker's key: refused, and the licence stays invalid
		assertNull(DecryptUtil.decrypy(new String(Files.readAllBytes(lic.toPath()))));
		// Loading the licence anyway leaves validation false and the project number empty rather
		// than the P001 in the XML.
		SignShell.loadLic(lic.getPath());
		assertFalse(AuthValidater.validateAll("CLD-0001", "0"));
		assertEquals("", AuthValidater.getProjectNo());
		// Signing with a PFX shell still succeeds while the licence is invalid.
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
		// Input with no separator and input with a separator but unusable content both give null.
		assertNull(DecryptUtil.decrypy("no-separator"));
		assertNull(DecryptUtil.decrypy("abcd_0011"));
		// Loading a missing file throws nothing and leaves the same empty, invalid state.
		AuthValidater.loadLicense(new File(tmp.getRoot(), "none.lic").getPath());
		assertFalse(AuthValidater.validateAll("CLD-0001", "0"));
		assertEquals("", AuthValidater.getProjectNo());
	}

	/** An RSA key whose certificate an EC authority signed: PFXControl signs and verifies with RSA. */
	@Test
	public void pfxSignsWithTheAlgorithmOfItsOwnKey() throws Exception {
		// The CA key is EC P-256 and the holder key RSA 2048; the holder certificate is signed
		// with SHA256withECDSA by the CA key.
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
		ec.initialize(256);
		KeyPair ca = ec.generateKeyPair();
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		KeyPair holder = rsa.generateKeyPair();
		// Valid from one hour ago for 365 days, so the certificate is already current when it is
		// used.
		Date from = new Date(System.currentTimeMillis() - 3600 * 1000L);
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=EC CA"),
				BigInteger.ONE, from, new Date(from.getTime() + 86400000L * 365), new X500Name("CN=Holder"), holder.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(ca.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		// load(null, null) initialises an empty keystore, which setKeyEntry needs first.
		store.load(null, null);
		store.setKeyEntry("holder", holder.getPrivate(), TestFiles.PFX_PASSWORD.toCharArray(), new Certificate[] { cert });
		ByteArrayOutputStream pfx = new ByteArrayOutputStream();
		store.store(pfx, TestFiles.PFX_PASSWORD.toCharArray());
		PFXControl control = new PFXControl();
		byte[] signature = control.sign("data".getBytes(), pfx.toByteArray(), TestFiles.PFX_PASSWORD);
		// Verification with the certificate passes only if sign used the RSA holder key and its
		// algorithm, not the ECDSA algorithm that signed the certificate.
		assertTrue(control.verify("data".getBytes(), signature, cert));
	}

	@Test
	public void tempConfigKeepsTheChosenPaths() throws Exception {
		// setValue writes c.properties in TempConfig.USER_DIR, which is read back here as GBK.
		TempConfig.setValue(TempConfig.XML_PATH, "C:\\licences\\a.xml");
		Properties saved = new Properties();
		saved.load(new java.io.InputStreamReader(new java.io.FileInputStream(new File(TempConfig.USER_DIR, "c.properties")), "GBK"));
		// The file stores the path with forward slashes, while getValue must still return the
		// backslash form that was set.
		assertEquals("C:/licences/a.xml", saved.getProperty(TempConfig.XML_PATH));
		assertEquals("C:\\licences\\a.xml", TempConfig.getValue(TempConfig.XML_PATH));
	}
}
