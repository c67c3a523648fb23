/*
 * Seals and signs PDFs on the server side. The seal image comes either from a parsed soft-seal
 * file or from setSealImg, and signing uses a SignOneCertSource instead of a local certificate.
 * The placement methods pass the stored image to the inherited sealControl, and sign(int) hands
 * the image and type to signWithServer, then may log the event.
 */
package com.dratetro;

import com.dratetro.pdfsign.SealControl;
import com.dratetro.pdfsign.cert.SignOneCertSource;
import com.dratetro.pdfsign.pfxseal.SealParser;
import com.dratetro.pdfsign.server.Esa2012Util;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 服务端签章
 *
 */
public class ServerSignShell extends SignShell {

	private static final Logger logger = Logger.getLogger(ServerSignShell.class);
	
	private byte[] sealImgBytes;
	
	/***
	 * 解析软印章文件，得到印章图片；也可使用setSealImg初始化印章图片<br/>
	 */
	public void initSoftSeal(byte[] pfxSealBytes){
		// Only the image is taken from the parsed seal, and sealCode and operLoginName are not set
		// here. A parse failure is logged and rethrown as a RuntimeException.
		try {
			SealParser sealParser = new SealParser();
			sealParser.parser(pfxSealBytes);
			sealImgBytes = sealParser.getSealImageData();
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			throw new RuntimeException("解析软印章文件失败！"); 
		}
	}
	/**
	 * @param type:2:纯签名;3:印章服务
	 */
	public boolean sign(int type) {
		boolean result = false;
		// Exceptions from signing or logging are caught and logged, and a logging failure after
		// signing leaves result unchanged.
		try {
			SignOneCertSource certSource = new SignOneCertSource();
			result = sealControl.signWithServer(certSource, type, sealImgBytes);
			
			//日志记录
			if (Config.getBooleanValue("SEAL_LOG")) {
				// No certificate bytes are available on this path, so null is passed for them.
				Esa2012Util.logToESA2012New(Config.getValue("SEAL_LOG_URL"), sealCode, 
						operLoginName, new File(pdfPath).getName(), null);
			}
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		}
		return result;
	}
	
	public String addSeal(String keyText) {
		return sealControl.addSeal(sealImgBytes, keyText, 1.0F);
	}
	
	public String addSeal(float xPosition, float yPosition, int pageNum) {
		return sealControl.addSeal(sealImgBytes, xPosition, yPosition, pageNum, 1.0F);
	}
	
	public boolean addMuPageSealByImg(int leftOrRight, float yPosition, int cutCount) {
		return sealControl.addMuPageSealByImg(sealImgBytes, leftOrRight, yPosition, cutCount);
	}
	
	public boolean addMuPageSeal(int leftOrRight, float yPosition, int cutCount) {
		// The cross-page overloads set op type "3" on sealControl before sealing, and
		// addMuPageSealByImg does not.
		return sealControl.setOpType("3").addMuPageSeal(sealImgBytes, leftOrRight, yPosition, cutCount);
	}
	
	public boolean addMuPageSeal(int leftOrRight, float yPosition, int cutCount, int muSealType) {
		return sealControl.setOpType("3").addMuPageSeal(sealImgBytes, leftOrRight, yPosition, cutCount, muSealType);
	}
	
	/**
	 * 验证签名（在线方式）
	 * @param pdfPath PDF全路径
	 * @return
	 */
	public boolean verifySignOnline(String pdfPath) {
		// Uses the pdfPath argument, which shadows the inherited field, and needs no seal image.
		return SealControl.verifySignOnline(pdfPath);
	}
	
	/**
	 * @param sealImgBytes 印章图片
	 */
	public void setSealImg(byte[] sealImgBytes) {
		this.sealImgBytes = sealImgBytes;
	}
}
