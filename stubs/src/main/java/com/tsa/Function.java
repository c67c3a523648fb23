/*
 * Stand-in for the TSA vendor's com.tsa.Function (from isc.jar): checks an RFC 3161 timestamp token
 * (the DER token, as SignUtil hands it) and that it chains to the given certificates.
 */
package com.tsa;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;

public class Function {

	public long InitEnvironment() {
		return System.nanoTime();
	}

	public void ClearEnvironment(long handle) {
	}

	/** 0 when the token verifies with the TSA certificate signCert, which root (or root2) issued. */
	public int VerifyTSValidity(long handle, byte[] token, int tokenLen, int reserved1, int reserved2,
			byte[] root, int rootLen, byte[] root2, int root2Len, byte[] signCert, int signCertLen) {
		try {
			X509Certificate tsaCert = cert(signCert);
			TimeStampToken tst = new TimeStampToken(new CMSSignedData(java.util.Arrays.copyOf(token, tokenLen)));
			tst.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
			for (byte[] issuer : new byte[][] { root, root2 }) {
				try {
					tsaCert.verify(cert(issuer).getPublicKey());
					return 0;
				} catch (Exception notThisOne) {
					// try the other root
				}
			}
			return 2;
		} catch (Exception e) {
			return 1;
		}
	}

	private static X509Certificate cert(byte[] bytes) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bytes));
	}
}
