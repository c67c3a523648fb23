/*
 * Stand-in for the vendor's isc.authclt.IscJcrypt (from isc.jar), the client of a signing device.
 * The device is a PKCS#12 keystore beside isc.jar (the file authclt.ini names as keystore, with its
 * password); each container is a key entry named rsa1, rsa2, ... Signatures are detached PKCS#7
 * (CMS) made with BouncyCastle.
 */
package isc.authclt;

import isc.property.IscProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class IscJcrypt {

	public String errMsg = "";
	public int errCode;
	public String strResult = "";

	private PrivateKey key;
	private X509Certificate cert;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	public int openDevice(String container) {
		IscProperties prop = new IscProperties();
		return openDevice(container, prop.iscGetProperty("strProvider"), 0, prop.iscGetProperty("password"));
	}

	public int openDevice(String container, String provider, int provType, String pwd) {
		closeDevice();
		try {
			String file = new IscProperties().iscGetProperty("keystore");
			char[] password = pwd == null ? new char[0] : pwd.toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(IscProperties.home(), file == null ? "device.p12" : file))) {
				ks.load(in, password);
			}
			if (!ks.isKeyEntry(container)) {
				return fail(0x2001, "container not found: " + container);
			}
			key = (PrivateKey) ks.getKey(container, password);
			cert = (X509Certificate) ks.getCertificate(container);
			return ok();
		} catch (Exception e) {
			return fail(0x2002, "open device failed: " + e.getMessage());
		}
	}

	public void closeDevice() {
		key = null;
		cert = null;
	}

	/** Hex data when len counts bytes of a hex string twice as long, plain text otherwise. */
	private static byte[] data(String data, int len) {
		if (data.length() == 2 * len) {
			byte[] bytes = new byte[len];
			for (int i = 0; i < len; i++) {
				bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			}
			return bytes;
		}
		return data.getBytes();
	}

	public int signData(String data, int len, String alg, String time, int flags) {
		if (key == null) {
			return fail(0x2003, "device not open");
		}
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(alg).build(key), cert));
			gen.addCertificates(new JcaCertStore(java.util.Collections.singletonList(cert)));
			CMSSignedData signed = gen.generate(new CMSProcessableByteArray(data(data, len)), false);
			strResult = Base64.getEncoder().encodeToString(signed.getEncoded());
			return ok();
		} catch (Exception e) {
			return fail(0x2004, "sign failed: " + e.getMessage());
		}
	}

	public int readCert(int certType, int mode) {
		if (cert == null) {
			return fail(0x2003, "device not open");
		}
		try {
			strResult = Base64.getEncoder().encodeToString(cert.getEncoded());
			return ok();
		} catch (Exception e) {
			return fail(0x2005, e.getMessage());
		}
	}

	public String getCertInfo(String certBase64, int flag) {
		try {
			X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certBase64)));
			X500Name subject = new JcaX509CertificateHolder(x509).getSubject();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			switch (flag) {
			case 1: return x509.getSerialNumber().toString(16).toUpperCase();
			case 9: return new JcaX509CertificateHolder(x509).getIssuer().toString();
			case 21: return format.format(x509.getNotBefore());
			case 22: return format.format(x509.getNotAfter());
			case 27: return subject.toString();
			case 25: return field(subject, BCStyle.O);
			case 71: return field(subject, BCStyle.SERIALNUMBER);
			case 83: return field(subject, BCStyle.OU);
			case 84: return field(subject, BCStyle.UID);
			default: return "";
			}
		} catch (Exception e) {
			fail(0x2006, e.getMessage());
			return "";
		}
	}

	private static String field(X500Name name, ASN1ObjectIdentifier oid) {
		RDN[] rdns = name.getRDNs(oid);
		return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	/** Hex signature with hex data (len bytes), or base64 signature with plain data. */
	public int verifySign(String signed, String data, int len, String certBase64) {
		try {
			boolean hex = data.length() == 2 * len;
			byte[] p7 = hex ? data(signed, signed.length() / 2) : Base64.getDecoder().decode(signed);
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(data(data, len)), p7);
			for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
				X509Certificate signerCert = cert;
				if (signerCert == null) {
					return fail(0x2003, "device not open");
				}
				if (!signer.getSID().match(new JcaX509CertificateHolder(signerCert))
						|| !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCert))) {
					return fail(0x2007, "signature invalid");
				}
			}
			return ok();
		} catch (Exception e) {
			return fail(0x2007, "signature invalid: " + e.getMessage());
		}
	}

	private int ok() {
		errCode = 0;
		errMsg = "success";
		return 0;
	}

	private int fail(int code, String msg) {
		errCode = code;
		errMsg = msg;
		return code;
	}
}
