package com.dratetro.pdfsign.cert;

import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.dratetro.pdfsign.util.PFXUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;

import org.apache.log4j.Logger;

/**
 * <p>
 * 标题: PFXCertSource
 * </p>
 * <p>
 * 描述: 使用pfx证书做实际印章
 * </p>
 */
public class PFXCertSource extends CertSource {
	private static final Logger logger = Logger.getLogger(PFXCertSource.class);

	/**
	 * <p>
	 * 描述: 构造方法
	 * </p>
	 * 
	 * @param pfxBytes   pfx文件byte[]
	 * @param pfxPwd pfx密码
	 * @throws Exception 
	 */
	public PFXCertSource(byte[] pfxBytes,String pfxPwd) throws Exception {
	    this(new ByteArrayInputStream(pfxBytes),pfxPwd);
	}

	/**
	 * <p>
	 * 描述: 构造方法
	 * </p>
	 * 
	 * @param pfxPath    pfx文件路径
	 * @param pfxPwd pfx密码
	 * @throws Exception 
	 */
	public PFXCertSource(String pfxPath,String pfxPwd) throws Exception {
	    this(new FileInputStream(pfxPath),pfxPwd);
	}
	
	
	/**
     * <p>
     * 描述: 构造方法
     * </p>
     * 
     * @param pfxIs
     *            pfx文件输入流
     * @param pfxPwd
     *            pfx密码
     * @throws Exception
     */
    public PFXCertSource(InputStream pfxIs,String pfxPwd) throws Exception {
        PFXUtil pfxUtil = new PFXUtil(pfxIs, pfxPwd);
        es = new PrivateKeySignature(pfxUtil.getPrivateKey(), "SHA-256", "BC");
        chain = pfxUtil.getCertChain();
        if (chain != null && chain.length > 0) {
            logger.info("加载软证书成功！");
        } else {
            logger.error("加载软证书失败，证书链为空！");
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
