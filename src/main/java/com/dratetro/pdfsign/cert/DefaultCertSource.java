/*
 * Supplies signing material by creating a SimpleSignature for SHA-256 with RSA and returning the
 * inherited es and chain fields; this class never sets chain.
 */
package com.dratetro.pdfsign.cert;

import com.itextpdf.text.pdf.security.ExternalSignature;
import com.dratetro.pdfsign.server.SimpleSignature;

import java.security.cert.Certificate;

public class DefaultCertSource extends CertSource {

	/**
	 * <p>
	 * 描述: 构造方法
	 * </p>
	 */
	public DefaultCertSource() {
		try {
			es = new SimpleSignature("SHA-256", "RSA");
		} catch (Exception e) {
			// A failure is only printed, so this constructor leaves es unassigned.
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.cert.CertSource#getExternalSignature()
	 */
	@Override
	public ExternalSignature getExternalSignature() {
		return es;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.pdfsign.cert.CertSource#getCertChain()
	 */
	@Override
	public Certificate[] getCertChain() {
		return chain;
	}

}
