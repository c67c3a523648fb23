package com.dratetro.pdfsign.server;

import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalSignature;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * 使用本进程生成的密钥签名（无证书），供 DefaultCertSource 使用
 */
public class SimpleSignature implements ExternalSignature {

	private final String hashAlgorithm;
	private final String encryptionAlgorithm;
	private final PrivateKey privateKey;

	public SimpleSignature(String hashAlgorithm, String encryptionAlgorithm) throws GeneralSecurityException {
		this.hashAlgorithm = DigestAlgorithms.getDigest(DigestAlgorithms.getAllowedDigests(hashAlgorithm));
		this.encryptionAlgorithm = encryptionAlgorithm;
		KeyPairGenerator generator = KeyPairGenerator.getInstance(encryptionAlgorithm);
		generator.initialize(2048);
		this.privateKey = generator.generateKeyPair().getPrivate();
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
		Signature signature = Signature.getInstance(hashAlgorithm.replace("-", "") + "with" + encryptionAlgorithm);
		signature.initSign(privateKey);
		signature.update(message);
		return signature.sign();
	}
}
