/*
 * Signs PDFs with a software certificate. An initSoftSeal overload stores a seal image, PFX
 * certificate bytes and password in fields. The addSeal and addMuPageSeal methods place that image
 * through the inherited sealControl, and sign() signs with the stored certificate. The document
 * must already be opened by an inherited init call, and initSoftSeal must run before any placing
 * or signing, since those methods read the stored image and certificate. When the SEAL_LOG setting
 * is on, sign() also sends a record to a remote log, with the endpoint chosen by the certificate's
 * validity span.
 */
package com.dratetro;

import com.dratetro.itextpdf.text.pdf.security.auth.AuthValidater;
import com.dratetro.itextpdf.text.pdf.security.auth.PFXControl;
import com.dratetro.pdfsign.cert.CertSource;
import com.dratetro.pdfsign.cert.PFXCertSource;
import com.dratetro.pdfsign.pfxseal.SealParser;
import com.dratetro.pdfsign.server.Esa2012Util;
import com.dratetro.pdfsign.server.ShellExtendForSubCerter;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * 
 * 软证书签章
 *
 */
public class PfxSignShell extends SignShell {

	private static final Logger logger = Logger.getLogger(PfxSignShell.class);
	
	/**
	 * Only the byte-array initSoftSeal sets this; the other overloads leave it as it was.
	 */
	private SealParser sealParser = null;
	/**
	 * Set by every initSoftSeal overload and passed unchanged to each seal-placing call below.
	 */
	private byte[] sealImgBytes;
	private byte[] pfxCertBytes;
	private String pfxCertPwd;
	
	/**
	 * 解析电子签章锁对象，得到签章信息和证书信息
	 * @param pfxSealBytes
	 */
	public void initSoftSeal(byte[] pfxSealBytes){
		// The parser's exception is only logged; callers get a RuntimeException with a fixed
		// message and no cause, and the fields below keep their previous values.
		try {
			sealParser = new SealParser();
			sealParser.parser(pfxSealBytes);
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			throw new RuntimeException("解析软印章文件失败！"); 
		}
		sealImgBytes = sealParser.getSealImageData();
		pfxCertBytes = sealParser.getPfxCertBytes();
		pfxCertPwd = sealParser.getPfxCertPwd();
		// sealCode and operLoginName are inherited and feed the long-term certificate log in
		// sign(); of the overloads, only this one and the path overload that delegates here fill
		// them.
		sealCode = sealParser.getSealCode();
		operLoginName = sealParser.getOperLoginName();
		//检查软证书有效性
		PFXControl pfxControl = new PFXControl();
		pfxControl.validatePfxCert(pfxCertBytes, pfxCertPwd);
	}
	
	/**
	 * 
	 * @param pfxBytes pfx证书文件内容
	 * @param imgBytes 签章图片内容
	 * @param pfxPassword pfx证书密码
	 */
	public void initSoftSeal(byte[] pfxBytes, byte[] imgBytes, String pfxPassword){
		// This overload and the ShellExtendForSubCerter one leave sealCode and operLoginName
		// untouched, so the log in sign() relies on initLogInfo for them.
		this.sealImgBytes = imgBytes;
		this.pfxCertBytes = pfxBytes;
		this.pfxCertPwd = pfxPassword;
		//检查软证书有效性
		PFXControl pfxControl = new PFXControl();
		pfxControl.validatePfxCert(pfxCertBytes, pfxCertPwd);
	}

    public void initSoftSeal(ShellExtendForSubCerter extendForSubCerter){
        this.sealImgBytes = extendForSubCerter.getImageBytes();
        this.pfxCertBytes = extendForSubCerter.getPfxBytes();
        this.pfxCertPwd = extendForSubCerter.getPassword();
        //检查软证书有效性
        PFXControl pfxControl = new PFXControl();
        pfxControl.validatePfxCert(pfxCertBytes, pfxCertPwd);
    }

    /**
	 * 解析电子签章锁文件，得到签章信息和证书信息
	 * @param pfxSealPath 电子签章锁文件的绝对路径
	 */
    public void initSoftSeal(String pfxSealPath){
    	// Reads the whole file into memory and delegates, so a parse failure surfaces as the
    	// RuntimeException thrown there.
    	byte[] pfxSealBytes = CommonUtil.readBytesFromFile(pfxSealPath);
    	initSoftSeal(pfxSealBytes);
    }
    
	/**
	 * Each placing method uses full opacity 1.0 and returns what sealControl gives; the image
	 * field stays null until an initSoftSeal call has run.
	 */
	public String addSeal(String keyText) {
		return sealControl.addSeal(sealImgBytes, keyText, 1.0F);
	}
	
	public String addSeal(String keyText, float x, float y) {
		return sealControl.addSeal(sealImgBytes, keyText, x, y, 1.0F);
	}
	
	public String addSeal(String keyText, int index) {
		return sealControl.addSeal(sealImgBytes, keyText, index, 1.0F);
	}
	
	public String addSeal(float xPosition, float yPosition, int pageNum) {
		return sealControl.addSeal(sealImgBytes, xPosition, yPosition, pageNum, 1.0F);
	}
	
	public boolean addMuPageSealByImg(int leftOrRight, float yPosition, int cutCount) {
		return sealControl.addMuPageSealByImg(sealImgBytes, leftOrRight, yPosition, cutCount);
	}
	
	public boolean addMuPageSeal(int leftOrRight, float yPosition, int cutCount) {
		return sealControl.addMuPageSeal(sealImgBytes, leftOrRight, yPosition, cutCount);
	}
	
	public boolean addMuPageSeal(int leftOrRight, float yPosition, int cutCount, int muSealType) {
		return sealControl.addMuPageSeal(sealImgBytes, leftOrRight, yPosition, cutCount, muSealType);
	}
	
	/**
	 * 使用解析的印章进行签署
	 * @return
	 */
	public boolean sign(){
		// Starts false, so an exception while building the certificate source or signing makes the
		// method return false.
		boolean result = false;
		try {
			//使用软证书进行签章
			CertSource certSource = new PFXCertSource(pfxCertBytes, pfxCertPwd); 
			// result is set before logging, so a failure while logging is only written to the log
			// and does not change the returned value.
			result = sealControl.signWithCert(certSource);
			
			//日志记录
			if (Config.getBooleanValue("SEAL_LOG")) {
				PFXControl pfxControl = new PFXControl();
				KeyStore keyStore = pfxControl.getKeyStore(pfxCertBytes, pfxCertPwd);
				Certificate cert = pfxControl.getCertificate(keyStore);
				X509Certificate x509Cert = (X509Certificate) cert;
				// is_logn_cert receives the certificate's notBefore and notAfter dates; its
				// verdict picks which of the two log endpoints below is used.
				boolean is_long_cert = CommonUtil.is_logn_cert(x509Cert.getNotBefore(), x509Cert.getNotAfter());
				// 长期证书与短期证书分别记录日志
				if(is_long_cert){
					// pdfPath is set only by the path-based init overloads; after stream-based
					// init it is null, new File(null) throws NullPointerException, and the catch
					// below only logs it.
					Esa2012Util.logToESA2012New(Config.getValue("SEAL_LOG_URL"), sealCode, 
							operLoginName, new File(pdfPath).getName(), cert.getEncoded());
				}else{
					//短期证书日志记录
					String projectNum = AuthValidater.getProjectNo();
					String issuerDn = CommonUtil.getCN(x509Cert.getIssuerDN().toString(), "CN");
					String certNum = x509Cert.getSerialNumber().toString();
					// getEncoded() returns the full encoded certificate, and that whole encoding
					// is what gets sent.
					byte[] certPubKey = cert.getEncoded();
					String isUser = "";
					//根据签发者是否为CFCA区分
					if(issuerDn.startsWith("CFCA")){
						isUser="2" ;
					}else{
						isUser="1" ;
					}
					boolean logResult =  Esa2012Util.shortCertLogs(Config.getValue("SHORTCERT_SEAL_LOG_URL"), 
							certPubKey, certNum, new File(pdfPath).getName(), sealImgBytes, projectNum, isUser);
					// The outcome of short-term logging is only logged and never affects the
					// returned result.
					if(logResult){
						logger.info("短期证书签章日志记录成功");
					}else {
						logger.info("短期证书签章日志记录失败");
					}
				}
			}
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		}
		return result;
	}

}
