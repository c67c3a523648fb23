/*
 * Builds every test input at runtime. It makes PDFs with one line of text per page, a PNG seal
 * image, and PKCS#12 files holding a fresh self-signed RSA certificate. It also writes the XML
 * soft-seal .dat format and can override settings in the shared GlobalConfig. pdf always writes
 * in.pdf in the given folder, so a second call in the same test replaces the first file.
 */
package com.dratetro;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Inputs made for the tests: PDFs, a seal image and PFX certificates.
 */
public class TestFiles {

	/**
	 * Serves as both the key entry password and the store password of every PFX made here.
	 */
	public static final String PFX_PASSWORD = "123456";

	/** A PDF whose pages each hold one line of text. */
	public static File pdf(File dir, String... pageTexts) throws Exception {
		// The fixed name means each call overwrites the earlier in.pdf, and the seal-log test
		// relies on fileName=in.pdf.
		File file = new File(dir, "in.pdf");
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (int i = 0; i < pageTexts.length; i++) {
			// newPage runs before every page after the first, so n texts give n pages.
			if (i > 0) {
				document.newPage();
			}
			document.add(new Paragraph(pageTexts[i]));
		}
		document.close();
		return file;
	}

	/** A red ring on white, 150 x 150 pixels, as PNG. */
	public static byte[] sealPng() throws Exception {
		// No alpha channel, so the white background is opaque, which the hollowing test expects to
		// become transparent.
		BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 150, 150);
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(8));
		// An 8-pixel stroke on a 130-pixel circle gives far more than the 500 red pixels the image
		// tests require.
		g.drawOval(10, 10, 130, 130);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "PNG", out);
		return out.toByteArray();
	}

	/** A PFX holding a self-signed RSA certificate valid for the given days from now. */
	public static byte[] pfx(String cn, int days) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=" + cn + ", O=Test");
		// The start lies one hour back, so with days = 0 the end is also an hour in the past and
		// the certificate has already expired.
		Date from = new Date(System.currentTimeMillis() - 3600 * 1000L);
		// The 24L keeps the product in long; 365 days is about 3.15e10 ms, well beyond the int
		// range.
		Date to = new Date(from.getTime() + days * 24L * 3600 * 1000);
		// The serial comes from nanoTime, and issuer and subject use the same name, which makes
		// the certificate self-signed.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(System.nanoTime()), from, to, name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty store that can then take the key entry.
		store.load(null, null);
		store.setKeyEntry("seal", keyPair.getPrivate(), PFX_PASSWORD.toCharArray(), new Certificate[] { cert });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, PFX_PASSWORD.toCharArray());
		return out.toByteArray();
	}

	/** A soft seal file (.dat) as SealParser reads it. */
	public static byte[] dat(byte[] pfx, String password, byte[] image, String sealCode) throws Exception {
		java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
		// The image and PFX are Base64 encoded inside the elements, while the seal code and
		// password are inserted as text.
		return ("<Seal><SealCode>" + sealCode + "</SealCode><OperLoginName>operator</OperLoginName><SealImage>" + b64.encodeToString(image)
				+ "</SealImage><PfxCert>" + b64.encodeToString(pfx) + "</PfxCert><PfxPassword>" + password + "</PfxPassword></Seal>")
				.getBytes("UTF-8");
	}

	/** Sets a setting of config.properties for this test run; returns the old value. */
	public static String setConfig(String key, String value) throws Exception {
		// Reaches the private props field of the GlobalConfig singleton; the change lasts for the
		// whole JVM, so callers restore the value returned, which is the previous one or null.
		java.lang.reflect.Field field = com.dratetro.pdfsign.util.GlobalConfig.class.getDeclaredField("props");
		field.setAccessible(true);
		java.util.Properties props = (java.util.Properties) field.get(com.dratetro.pdfsign.util.GlobalConfig.getInstance());
		return (String) props.setProperty(key, value);
	}

	/**
	 * Writes or overwrites the named file in dir.
	 */
	public static File write(File dir, String name, byte[] bytes) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}
}
