package com.dratetro.pdfsign.cert;

import com.itextpdf.text.pdf.security.ExternalSignature;

import java.security.cert.Certificate;

public abstract class CertSource {
	
	/**
	 * 使用私钥加密的输入输出
	 */
	protected ExternalSignature es;
	/**
	 * 证书链
	 */
	protected Certificate[] chain;

	/**
	 * <p>标题: getExternalSignature</p>
	 * <p>描述: 使用私钥加密的输入输出</p>
	 * @return com.dratetro.itextpdf.text.pdf.security.ExternalSignature 使用私钥加密的输入输出
	 */
	public abstract ExternalSignature getExternalSignature();

	/**
	 * <p>标题: getCertChain</p>
	 * <p>描述: 证书链</p>
	 * @return java.security.cert.Certificate[] 证书链
	 */
	public abstract Certificate[] getCertChain();
}
