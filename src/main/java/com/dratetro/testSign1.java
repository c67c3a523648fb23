/*
 * Runs a signing trial on its own thread over device containers named rsa1 through rsa40. For each
 * one it opens the container with the provider, provider type and password read from properties,
 * then reads the signing certificate and logs its fields. It then signs a fixed string, verifies
 * that signature, and closes the device. Results pass between calls through Japi's strResult,
 * errCode and errMsg fields rather than through return values.
 */
package com.dratetro;

import isc.authclt.IscJcrypt;
import isc.property.IscProperties;

import org.apache.log4j.Logger;

public class testSign1 extends Thread{

	private static Logger logger = Logger.getLogger(testSign1.class);
	
	public void run(){
		IscJcrypt Japi=new IscJcrypt();
		int err=0;
		String strError;
		
		IscProperties prop=new IscProperties();
		
		//1.读取参数
		String srvProvider = prop.iscGetProperty("strProvider");
		// parseInt throws NumberFormatException if strProvType is missing or not numeric, which
		// ends the thread before any container is tried.
		int srvProvType = Integer.parseInt(prop.iscGetProperty("strProvType"));
		String strPwd = prop.iscGetProperty("password");
		
		for(int i =1;i<41;i++) {
			String srvContainer = "rsa"+i;
			logger.info(srvContainer);
			err=Japi.openDevice(srvContainer,srvProvider, srvProvType, strPwd);
			// A container that fails to open is logged and skipped, so closeDevice is called only
			// for containers that opened.
			if (err!=0) {
				strError="错误信息="+Japi.errMsg+"错误代码="+Japi.errCode;
				logger.info(strError);
				continue;
			}
			//2.待签名数据
			String strData = "1234567890 /  /-- FCC（ .";
			
			//3 读取证书
			int certType = 2 ;//1，交换证书=KEYEXCHANGE ;  2，签名证书=SIGN
			int mode = 0x100000;
			Japi.readCert( certType,mode);
			String cert=Japi.strResult;
			int userSerial_flag=1;//证书序列号
			String sn=Japi.getCertInfo(cert, userSerial_flag);
			logger.info("证书序列号="+sn);
			int issuer_flag=9;//颁发者名称
			String iuser=Japi.getCertInfo(cert, issuer_flag);
			logger.info("颁发者名称="+iuser);
			int valdstart_flag=21;//证书起始时间
			String begintime=Japi.getCertInfo(cert, valdstart_flag);
			logger.info("证书起始时间="+begintime);
			int valdend_flag=22;//证书结束时间
			String endtime= Japi.getCertInfo(cert, valdend_flag);
			logger.info("证书结束时间="+endtime);
			int taxpayername_flag=27;//纳税人名称
			String username=Japi.getCertInfo(cert, taxpayername_flag);
			logger.info("纳税人名称="+username);
			int taxno_flag=71;//纳税人识别号
			String sbh=Japi.getCertInfo(cert, taxno_flag);
			logger.info("纳税人识别号="+sbh);
			int usrid_flag=84;//用户ID
			String userid=Japi.getCertInfo(cert, usrid_flag);
			logger.info("用户ID="+userid);
			int mtaxoff_flag=83;//主管机关代码
			String taxcode=Japi.getCertInfo(cert, mtaxoff_flag);
			logger.info("主管机关代码="+taxcode);
			int txoff_flag=25;//税务机关名称
			String taxname=Japi.getCertInfo(cert, txoff_flag);
			logger.info("税务机关名称="+taxname);
			//4 签名主逻辑
			logger.info("原始数据:\n"+strData);
			
			// The length passed is the string's char count. signData, like readCert, leaves its
			// output in strResult, which the next line reads; only the verification step below
			// reads errCode.
			Japi.signData(strData, strData.length(), "SHA256withRSA","", 0x400000);
			String signedData=Japi.strResult;
			logger.info("签名结果:\n"+signedData);
			
			//5. 自验证签名
			Japi.verifySign(signedData, strData, strData.length(),"");
			err=Japi.errCode;				
			logger.info("自验结果:"+Japi.errMsg+"    错误代码"+err);
			
			//6. 关闭设备																						
			Japi.closeDevice();												
		}									
	}

	public static void main(String[] args) {
		// start() runs run() on a new thread, so main returns at once while that thread keeps the
		// JVM alive until the loop finishes.
		new testSign1().start();
	}
}
