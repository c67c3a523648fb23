/*
 * Certificate source whose signature object is a SignOneServerSignature, built from the
 * SIGNONE_URL setting and the hash and encryption algorithm names read through Config.
 */
package com.dratetro.pdfsign.cert;

import com.itextpdf.text.pdf.security.ExternalSignature;
import com.dratetro.pdfsign.server.SignOneServerSignature;
import com.dratetro.pdfsign.util.Config;

import java.security.cert.Certificate;

public class SignOneCertSource extends CertSource {
    
    /**
     * Field initializers run before the constructor body, so this value is already read when the
     * constructor passes it on.
     */
    private String signOneUrl = Config.getValue("SIGNONE_URL");

    /**
     * <p>
     * 描述: 构造方法
     * </p>
     */
    public SignOneCertSource(){
    	try {
			es = new SignOneServerSignature(signOneUrl,
					Config.getValue("SIGNONE_hashAlgorithm"),
					Config.getValue("SIGNONE_encryptionAlgorithm"));
		} catch (Exception e) {
			// Failures are printed and not thrown, so a bad configuration still produces an
			// object.
			e.printStackTrace();
		}

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.pdfsign.cert.CertSource#getExternalSignature()
     */
    @Override
    public ExternalSignature getExternalSignature() {
        return es;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.pdfsign.cert.CertSource#getCertChain()
     */
    @Override
    public Certificate[] getCertChain() {
        // The chain field is not assigned in this class.
        return chain;
    }

}
