package com.dratetro.pdfsign.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * 读取 PFX(PKCS#12) 证书中的私钥和证书链
 */
public class PFXUtil {

	private PrivateKey privateKey;
	private Certificate[] certChain;

	public PFXUtil(InputStream pfxIs, String pfxPwd) throws Exception {
		char[] password = pfxPwd == null ? new char[0] : pfxPwd.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try {
			keyStore.load(pfxIs, password);
		} finally {
			pfxIs.close();
		}
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keyStore.getKey(alias, password);
				certChain = keyStore.getCertificateChain(alias);
				break;
			}
		}
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public Certificate[] getCertChain() {
		return certChain;
	}
}
