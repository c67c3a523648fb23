package com.dratetro.pdfsign.server;

import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalSignature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * 由 SignOne 签名服务器签名：POST 待签数据，应答为签名值（hashAlgorithm with encryptionAlgorithm）；
 * GET 应答为服务器的证书链（PEM）。
 */
public class SignOneServerSignature implements ExternalSignature {

	private final String url;
	private final String hashAlgorithm;
	private final String encryptionAlgorithm;

	public SignOneServerSignature(String url, String hashAlgorithm, String encryptionAlgorithm) {
		this.url = url;
		this.hashAlgorithm = DigestAlgorithms.getDigest(DigestAlgorithms.getAllowedDigests(hashAlgorithm));
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	@Override
	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	@Override
	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	@Override
	public byte[] sign(byte[] message) throws GeneralSecurityException {
		try {
			byte[] signature = Esa2012Util.post(url, message, "application/octet-stream");
			if (signature == null) {
				throw new GeneralSecurityException("签名服务器签名失败：" + url);
			}
			return signature;
		} catch (IOException e) {
			throw new GeneralSecurityException("无法连接签名服务器：" + url, e);
		}
	}

	/**
	 * 签名服务器的证书链，签名证书在前
	 */
	public Certificate[] getCertChain() throws IOException, GeneralSecurityException {
		InputStream in = new URL(url).openStream();
		try {
			byte[] pem = com.dratetro.pdfsign.util.CommonUtil.transInputstreamToBytes(in);
			Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
					.generateCertificates(new ByteArrayInputStream(pem));
			return certs.toArray(new Certificate[certs.size()]);
		} finally {
			in.close();
		}
	}
}
