/*
 * Setup step of the stand-ins: makes the keys and certificates that the stand-in device (IscJcrypt),
 * the stand-in servers (StubServer) and the timestamp check (com.tsa.Function) use, beside isc.jar.
 * Files already there are kept. Run: java -cp ... com.dratetro.stubs.Setup
 */
package com.dratetro.stubs;

import isc.property.IscProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class Setup {

	/** Password of the keystores the servers use. */
	public static final String PASSWORD = "stub";
	/** Password of the seal PFX files the servers hand out. */
	public static final String SEAL_PASSWORD = "123456";

	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws Exception {
		run();
		System.out.println("stand-in keys and certificates in " + IscProperties.home());
	}

	/** Makes what is missing; returns the folder. */
	public static synchronized File run() throws Exception {
		File home = IscProperties.home();
		File certDir = new File(home, "cert");
		if (new File(home, "device.p12").exists()) {
			return home;
		}
		certDir.mkdirs();
		KeyPair rootKey = rsa();
		X509Certificate root = cert("CN=Stub Root CA, O=Stub", rootKey, "CN=Stub Root CA, O=Stub", rootKey.getPrivate(), 3650, true, false);
		KeyPair root2Key = rsa();
		X509Certificate root2 = cert("CN=Stub Root CA 2, O=Stub", root2Key, "CN=Stub Root CA 2, O=Stub", root2Key.getPrivate(), 3650, true, false);
		write(new File(certDir, "root.cer"), root.getEncoded());
		write(new File(certDir, "root_2.cer"), root2.getEncoded());

		KeyPair tsaKey = rsa();
		X509Certificate tsa = cert("CN=Stub TSA, O=Stub", tsaKey, "CN=Stub Root CA, O=Stub", rootKey.getPrivate(), 3650, false, true);
		write(new File(certDir, "sign.cer"), tsa.getEncoded());
		store(new File(home, "tsa.p12"), PASSWORD, "tsa", tsaKey.getPrivate(), tsa, root);

		KeyPair signOneKey = rsa();
		X509Certificate signOne = cert("CN=SignOne Server, O=Stub", signOneKey, "CN=Stub Root CA, O=Stub", rootKey.getPrivate(), 3650, false, false);
		store(new File(home, "signone.p12"), PASSWORD, "signone", signOneKey.getPrivate(), signOne, root);

		KeyPair longKey = rsa();
		store(new File(home, "seal_long.p12"), SEAL_PASSWORD, "seal", longKey.getPrivate(),
				cert("CN=张三, O=Stub Company", longKey, "CN=Stub Root CA, O=Stub", rootKey.getPrivate(), 365, false, false), root);
		KeyPair cfcaKey = rsa();
		X509Certificate cfca = cert("CN=CFCA Stub CA, O=Stub", cfcaKey, "CN=CFCA Stub CA, O=Stub", cfcaKey.getPrivate(), 3650, true, false);
		KeyPair shortKey = rsa();
		store(new File(home, "seal_short.p12"), SEAL_PASSWORD, "seal", shortKey.getPrivate(),
				cert("CN=李四, O=Stub Company", shortKey, "CN=CFCA Stub CA, O=Stub", cfcaKey.getPrivate(), 3, false, false), cfca);

		String devicePassword = new IscProperties().iscGetProperty("password");
		KeyStore device = KeyStore.getInstance("PKCS12");
		device.load(null, null);
		for (int i = 1; i <= 2; i++) {
			KeyPair key = rsa();
			X509Certificate cert = cert("CN=纳税人" + i + ", O=税务机关" + i + ", OU=1100" + i + ", SERIALNUMBER=91110000MA00" + i
					+ ", UID=user" + i, key, "CN=Stub Root CA 2, O=Stub", root2Key.getPrivate(), 3650, false, false);
			device.setKeyEntry("rsa" + i, key.getPrivate(), devicePassword.toCharArray(), new Certificate[] { cert, root2 });
		}
		OutputStream out = new FileOutputStream(new File(home, "device.p12"));
		device.store(out, devicePassword.toCharArray());
		out.close();
		return home;
	}

	/** The key and chain of a keystore this step wrote. */
	public static KeyStore load(String name, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(run(), name));
		store.load(in, password.toCharArray());
		in.close();
		return store;
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static X509Certificate cert(String subject, KeyPair key, String issuer, PrivateKey issuerKey, int days, boolean ca,
			boolean timeStamping) throws Exception {
		Date from = new Date(System.currentTimeMillis() - 3600 * 1000L);
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(SERIAL.incrementAndGet()),
				from, new Date(from.getTime() + days * 24L * 3600 * 1000), new X500Name(subject), key.getPublic());
		if (ca) {
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		}
		if (timeStamping) {
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	private static void store(File file, String password, String alias, PrivateKey key, X509Certificate cert, X509Certificate issuer)
			throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry(alias, key, password.toCharArray(), new Certificate[] { cert, issuer });
		OutputStream out = new FileOutputStream(file);
		store.store(out, password.toCharArray());
		out.close();
	}

	private static void write(File file, byte[] bytes) throws Exception {
		OutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}
}
