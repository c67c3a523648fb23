/*
 * Signs and verifies PDF data through IscJcrypt key containers, checks timestamp tokens, and reads
 * certificate details from those containers. Each device method opens a container, does its work,
 * then closes it in a finally block or after each loop pass. Data is passed to the device as
 * lowercase hex from byteToHex, and sign results come back as Base64 in strResult. The
 * three-argument validate folds signature and timestamp checks into one status code.
 * validateTimeStamp depends on CERT_PATH, which is set once when the class loads.
 */
package com.dratetro.pdfsign.server;

import com.dratetro.itextpdf.text.pdf.security.PdfPKCS7;
import com.dratetro.pdfsign.bean.CertInfo;
import com.dratetro.pdfsign.exceptions.PdfSignException;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.DateUtil;
import com.dratetro.pdfsign.util.FileUtil;
import com.tsa.Function;

import isc.authclt.IscJcrypt;
import isc.property.IscProperties;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SignUtil {
	private static final Logger logger = Logger.getLogger(SignUtil.class);
	
	/**
	 * Holds the folder with sign.cer, root_2.cer and root.cer for validateTimeStamp; it stays null
	 * if the static block fails.
	 */
	public static String CERT_PATH ;
	
	static{
		try {
		    // Finds the location of the jar that holds IscProperties and URL-decodes it so escaped
		    // characters such as %20 become real characters before the path is used on disk.
		    String path = URLDecoder.decode(IscProperties.class.getProtectionDomain().getCodeSource().getLocation().getFile(),"UTF-8");
			// Swaps the jar name for the sibling folder, so "/opt/app/lib/isc.jar" becomes
			// "/opt/app/lib/cert".
			CERT_PATH = path.replace("isc.jar", "cert");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the raw signature bytes for signDataBytes, made by the key in container
	 * srvContainer; any failure is reported as a PdfSignException that names the container.
	 */
	public static byte[] sign(byte[] signDataBytes,String srvContainer) throws PdfSignException{
		byte[] signResultBytes = null;
		IscJcrypt japi = null;
		try {
			japi=new IscJcrypt();
			// A nonzero result means the container could not be opened, and the device's errMsg is
			// put into the exception message.
			int err=japi.openDevice(srvContainer);
			if(err!=0) {
				StringBuffer errorMsg=new StringBuffer("容器号【");
				errorMsg.append(srvContainer);
				errorMsg.append("】，签名服务器异常:");
				errorMsg.append(japi.errMsg);
				throw new PdfSignException(errorMsg.toString());
			}
			// The device API takes the data as a hex string plus its original byte length, so 3
			// bytes become 6 hex characters with a length of 3.
			String signDataHex = byteToHex(signDataBytes);
            // Despite its name, this value is the current local time as text, for example
            // "20240105 14:03:09", not hex.
            String signTimeHex = DateUtil.dateToString(new Date(),"yyyyMMdd HH:mm:ss");
			japi.signData(signDataHex, signDataBytes.length, "SHA256withRSA", signTimeHex, 0x400002);
			// The device leaves its result in strResult as Base64 text, which is decoded here to
			// the signature bytes the caller gets.
			signResultBytes = CommonUtil.base64DecodeByte(japi.strResult.getBytes());
		} catch (PdfSignException ee) {
			// Passed on unchanged so the device error text is not wrapped a second time by the
			// generic handler below.
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PdfSignException("容器号【" + srvContainer + "】，签名失败:" + e);
		} finally {
			// Runs on success and on every failure, so the container is released however the
			// method leaves.
			japi.closeDevice();
		}
		return signResultBytes;
	}

	/**
	 * Returns a status string: "0" all checks pass, "14" signature bad, "15" only the timestamp
	 * bad, "16" both bad, and "99" when an unexpected exception was caught; container open
	 * failures are thrown.
	 */
	public static String validate(PdfPKCS7 pk,String srvContainer,boolean timestamp) throws PdfSignException {
		String validateResult = "0";
		IscJcrypt iscJcrypt = null;
		try {
            // Provider name, provider type and password come from the ISC properties, and
            // strProvType must parse as an int or the generic handler returns "99".
            IscProperties prop = new IscProperties();
            String srvProvider = prop.iscGetProperty("strProvider");
            int srvProvType = Integer.parseInt(prop.iscGetProperty("strProvType"));
            String strPwd = prop.iscGetProperty("password");
			iscJcrypt=new IscJcrypt();
			int err=iscJcrypt.openDevice(srvContainer,srvProvider,srvProvType,strPwd);
			if(err!=0) {
				StringBuffer errorMsg=new StringBuffer("容器号【");
				errorMsg.append(srvContainer);
				errorMsg.append("】，签名服务器异常:");
				errorMsg.append(iscJcrypt.errMsg);
				throw new PdfSignException(errorMsg.toString());
			}
			byte[] signResultBytes = pk.getP7bBytes();
			byte[] signDataBytes = pk.getPdfBytes();

			String signDataHex = byteToHex(signDataBytes);
			String signResultHex = byteToHex(signResultBytes);
			
			// Checks the PKCS#7 bytes against the signed PDF bytes, both sent as hex; 0 means the
			// signature verified.
			int verifyResult = iscJcrypt.verifySign(signResultHex,signDataHex,signDataBytes.length,"");
			//做时间戳验证，并与签名验证结果合并
			if(timestamp){
    			boolean timestampValid=validateTimeStamp(pk);
    			// Each of the four timestamp/signature combinations maps to its own code; for
    			// example timestampValid false with verifyResult 0 gives "15".
    			if(timestampValid&&verifyResult==0){
    				validateResult = "0";
    			}
    			else if(!timestampValid&&verifyResult!=0){
    				validateResult = "16";
    			}
    			else if(timestampValid&&verifyResult!=0){
    				validateResult = "14";
    			}
    			else if(!timestampValid&&verifyResult==0){
    				validateResult = "15";
    			}
			} else if(verifyResult!=0){
				// With no timestamp check only the signature counts, so the result stays "0"
				// unless verification failed.
				validateResult = "14";
			}
		} catch (PdfSignException ee) {
    		validateResult = "99";
			throw ee;
		} catch (Exception e) {
    		// Other exceptions are logged and turned into the "99" return value rather than
    		// thrown.
    		validateResult = "99";
			e.printStackTrace();
		} finally {
			iscJcrypt.closeDevice();
		}
		return validateResult;
	}
	
	/**
	 * Verifies the signature only, opening the container with the device's default settings rather
	 * than the ISC properties.
	 */
	public static boolean validate(PdfPKCS7 pk,String srvContainer) throws PdfSignException {
		boolean validateResult = false;
		IscJcrypt iscJcrypt = null;
		try {
			iscJcrypt=new IscJcrypt();
			int err=iscJcrypt.openDevice(srvContainer);
			if(err!=0) {
				StringBuffer errorMsg=new StringBuffer("容器号【");
				errorMsg.append(srvContainer);
				errorMsg.append("】，签名服务器异常:");
				errorMsg.append(iscJcrypt.errMsg);
				throw new PdfSignException(errorMsg.toString());
			}
			byte[] signResultBytes = pk.getP7bBytes();
			byte[] signDataBytes = pk.getPdfBytes();

			String signDataHex = byteToHex(signDataBytes);
			String signResultHex = byteToHex(signResultBytes);
			
			int verifyResult = iscJcrypt.verifySign(signResultHex,signDataHex,signDataBytes.length,"");
			// The device reports success as 0, so any other code, and any caught exception, leaves
			// the result false.
			validateResult = verifyResult==0;
			logger.info("数字签名验证结果："+validateResult);
		} catch (PdfSignException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			iscJcrypt.closeDevice();
		}
		return validateResult;
	}

	/**
	 * Reverses the array in place and returns the same array; with length 5, indexes 0↔4 and 1↔3
	 * swap and index 2 stays put, and an empty array is left as is.
	 */
	public static byte[] swap(byte[] bytes) {
	       int len = bytes.length;
	       for (int i = 0; i < len/2; i++) {
	            byte temp = bytes[i];
	            bytes[i] = bytes[len - 1 - i];
	            bytes[len - 1 - i] = temp;
	        }
	       return bytes;
	    }

	/**
	 * Fills a fixed 128-byte array, reverses it with swap and prints the results.
	 */
	public static void main(String[] args) {
		byte [] data= new byte[128];
		data[0]=      (byte)0x5c;
		data[1]=      (byte)0x7f;
		data[2]=      (byte)0x88;
		data[3]=      (byte)0x8c;
		data[4]=      (byte)0x24;
		data[5]=      (byte)0x3b;
		data[6]=      (byte)0x7d;
		data[7]=      (byte)0xc5;
		data[8]=      (byte)0xa4;
		data[9]=      (byte)0x41;
		data[10]=      (byte)0x81;
		data[11]=      (byte)0xb3;
		data[12]=      (byte)0xcc;
		data[13]=      (byte)0x68;
		data[14]=      (byte)0x0c;
		data[15]=      (byte)0xe4;
	    data[16]=      (byte)0x57;
		data[17]=      (byte)0x7b;
		data[18]=      (byte)0xf5;
		data[19]=      (byte)0xd1;
		data[20]=      (byte)0x80;
		data[21]=      (byte)0xb6;
		data[22]=      (byte)0x6e;
		data[23]=      (byte)0x29;
		data[24]=      (byte)0x64;
		data[25]=      (byte)0x27;
		data[26]=      (byte)0xb5;
		data[27]=      (byte)0xd5;
		data[28]=      (byte)0xc1;
		data[29]=      (byte)0xd8;
		data[30]=      (byte)0xc6;
		data[31]=      (byte)0x06;
		data[32]=      (byte)0x60;
		data[33]=      (byte)0x1b;
		data[34]=      (byte)0x41;
		data[35]=      (byte)0xd0;
		data[36]=      (byte)0xf9;
		data[37]=      (byte)0x22;
		data[38]=      (byte)0x63;
		data[39]=      (byte)0xab;
		data[40]=      (byte)0xed;
		data[41]=      (byte)0x20;
		data[42]=      (byte)0xbd;
		data[43]=      (byte)0x93;
		data[44]=      (byte)0x15;
		data[45]=      (byte)0x78;
		data[46]=      (byte)0x65;
		data[47]=      (byte)0xf7;
		data[48]=      (byte)0x9a;
		data[49]=      (byte)0x0b;
		data[50]=      (byte)0x6e;
		data[51]=      (byte)0xc5;
		data[52]=      (byte)0xfc;
		data[53]=      (byte)0x14;
		data[54]=      (byte)0xfd;
		data[55]=      (byte)0xb2;
		data[56]=      (byte)0xa1;
		data[57]=      (byte)0xdd;
		data[58]=      (byte)0xdd;
		data[59]=      (byte)0xa4;
		data[60]=      (byte)0x83;
		data[61]=      (byte)0xa3;
		data[62]=      (byte)0x76;
		data[63]=      (byte)0xdb;
		data[64]=      (byte)0xdf;
		data[65]=      (byte)0xa1;
		data[66]=      (byte)0x95;
		data[67]=      (byte)0x54;
		data[68]=      (byte)0x6a;
		data[69]=      (byte)0x66;
		data[71]=      (byte)0x9a;
		data[72]=      (byte)0xb5;
		data[73]=      (byte)0x59;
		data[74]=      (byte)0xbd;
		data[75]=      (byte)0x4a;
		data[76]=      (byte)0xee;
		data[77]=      (byte)0x13;
		data[78]=      (byte)0xe1;
		data[79]=      (byte)0x8b;
		data[80]=      (byte)0x8c;
		data[81]=      (byte)0x67;
		data[82]=      (byte)0xdd;
		data[83]=      (byte)0xe6;
		data[84]=      (byte)0xa2;
		data[85]=      (byte)0x4d;
		data[86]=      (byte)0xdb;
		data[87]=      (byte)0x36;
		data[88]=      (byte)0x7d;
		data[89]=      (byte)0xd4;
		data[90]=      (byte)0xd2;
		data[91]=      (byte)0xd1;
		data[92]=      (byte)0xef;
		data[93]=      (byte)0xb3;
		data[94]=      (byte)0xe1;
		data[95]=      (byte)0xfc;
		data[96]=      (byte)0x20;
		data[97]=      (byte)0x44;
		data[98]=      (byte)0x03;
		data[99]=      (byte)0x99;
		data[100]=      (byte)0x7b;
		data[101]=      (byte)0xb0;
		data[102]=      (byte)0xa7;
		data[103]=      (byte)0x1a;
		data[104]=      (byte)0x76;
		data[105]=      (byte)0x1d;
		data[106]=      (byte)0xb8;
		data[107]=      (byte)0xc7;
		data[108]=      (byte)0x68;
		data[109]=      (byte)0xb9;
		data[110]=      (byte)0xa4;
		data[111]=      (byte)0xf8;
		data[112]=      (byte)0xd6;
		data[113]=      (byte)0xd2;
		data[114]=      (byte)0x50;
		data[115]=      (byte)0x73;
		data[116]=      (byte)0xed;
		data[117]=      (byte)0xa1;
		data[118]=      (byte)0xea;
		data[119]=      (byte)0xaa;
		data[120]=      (byte)0xf7;
		data[121]=      (byte)0x72;
		data[122]=      (byte)0xe1;
		data[123]=      (byte)0xef;
		data[124]=      (byte)0xa8;
		data[125]=      (byte)0x05;
		data[126]=      (byte)0xb8;
		data[127]=      (byte)0x81;
		byte[] swapped = swap(data);
		// Printing a byte array shows its type and identity hash, not its contents, and both lines
		// print the same object because swap returns its argument.
		System.out.println(data);
		System.out.println(swapped);
	}
	/**
	 * Returns true only if the device library accepts the signature's timestamp token against the
	 * three certificate files in CERT_PATH; any error or exception gives false.
	 */
	public static boolean  validateTimeStamp(PdfPKCS7 pk) {
		
        Function f = new Function();
        // The handle h from InitEnvironment must be passed to each later call and released by
        // ClearEnvironment in the finally block.
        long h = f.InitEnvironment();
		// 树形验证
        try {
        	  // 导入证书
			  byte[] signCert =FileUtil.readFromFile(CERT_PATH+File.separatorChar+"sign.cer");
			  // Each certificate file is read whole from CERT_PATH; a missing file throws and is
			  // reported as an invalid timestamp.
			  byte[] root2Cert =FileUtil.readFromFile(CERT_PATH+File.separatorChar+"root_2.cer");
			  byte[] rootrsaCert =FileUtil.readFromFile(CERT_PATH+File.separatorChar+"root.cer");
			// 验证时间戳合法性
			byte[] timeStampResp = pk.getEncodedPKCS7(pk.getTimeStampToken());
			// The first four bytes of the encoded token are skipped and the rest is copied to
			// dest; a token shorter than four bytes throws here and yields false.
			byte[] dest=new byte[timeStampResp.length-4];
			System.arraycopy(timeStampResp, 4,dest, 0, timeStampResp.length-4);
			// Passes the token and the certificate byte arrays, each followed by its length; 0
			// means the token verified.
			int ver = f.VerifyTSValidity(h, dest,dest.length, 0, 0,rootrsaCert, rootrsaCert.length,
					root2Cert, root2Cert.length, signCert, signCert.length);
			if (ver != 0) {
				return false;
			}
        } catch (Exception ee) {
        	ee.printStackTrace();
        	// Errors are treated the same as a failed check, so callers cannot tell a broken setup
        	// from a bad timestamp.
        	return false;
		} finally {
			// 释放资源
			 f.ClearEnvironment(h);
		}
		return true;
	}

	/**
	 * 十六进制表示的字符串转换为字节数组
	 * 
	 * @param data
	 *            十六进制表示的字符串
	 * @return byte[] 字节数组
	 */
	public static byte[] hexToByte(String data) {
		// Each pair of characters becomes one byte, so "0aff" gives {0x0a, (byte)0xff}; the input
		// must have an even length, and for an empty string an empty array is returned.
		int len = data.length();
		byte[] retByte = new byte[len / 2];
		String tmpStr = "";
		try {
			for (int ne = 0; ne < len; ne = ne + 2) {
				tmpStr = data.substring(ne, ne + 2);
				// parseInt gives 0 to 255 for two hex digits, and the byte cast maps 255 to -1,
				// which keeps the same bit pattern.
				retByte[ne / 2] = (byte) (Integer.parseInt(tmpStr, 16));
			}
			return retByte;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			logger.info("hexToByte:转换的字符串中含有非16进制的字符！");
		}
		// Reached only after a non-hex pair, so callers get null instead of a partly filled array.
		return null;
	}

	/**
	 * 字节数组转换为十六进制表示的字符串
	 * 
	 * @param b
	 *            字节数组
	 * @return String 十六进制表示的字符串
	 */
	public static String byteToHex(byte[] b) {
		StringBuffer strBuf = new StringBuffer();
		// A null array gives null; an empty array gives an empty string.
		if (b == null)
			return null;
		for (int i = 0; i < b.length; i++) {
			// Bytes under 0x10 get a leading "0" so each byte is always two characters; 0x0a
			// becomes "0a" while 0xff becomes "ff".
			if ((b[i] & 0xf0) == 0)
				strBuf.append("0"
						+ Integer.toHexString(b[i] & 0xff));
			else
				strBuf.append(Integer.toHexString(b[i] & 0xff));
		}
		return strBuf.toString();
	}
	/**
	 * 读取容器名为 containerType + 序号 的证书信息
	 * @param indexStart
	 * @param indexEnd
	 * @param containerType
	 */
	public static List<CertInfo> getListCertInfo(int indexStart,int indexEnd,String containerType) {
		// Scans containers named containerType followed by each index from indexStart to indexEnd,
		// both included, with the device's default open settings.
		List<CertInfo> list = new ArrayList<CertInfo>();
		IscJcrypt Japi = new IscJcrypt();
		// With containerType "rsa", 1 and 3 the names tried are rsa1, rsa2 and rsa3; if indexStart
		// is greater than indexEnd the list is empty.
		for (int i = indexStart; i < indexEnd + 1; i++) {
			String srvContainer = containerType + i;
			int err = Japi.openDevice(srvContainer);
			// The scan stops at the first container that will not open, so a gap ends the list and
			// later indexes are never tried.
			if (err != 0) {
				Japi.closeDevice();
				break;
			}
			CertInfo certInfo = new CertInfo();
			certInfo.setCerName(srvContainer);
			// The certificate is left as text in strResult, and each field below is taken from it
			// by the numbered index passed to getCertInfo.
			Japi.readCert(2, 0x100000); // 获取签名证书
			String cert = Japi.strResult;
			// Certsn,1 User ID(uid),9,Organizational Unit Name(OU),11
			// Validity Not Before(notBefore),21,Validity Not
			// Before(notAfter),22Subject DN,27,

			String sn = Japi.getCertInfo(cert, 1);
			certInfo.setSn(sn);
			String iuser = Japi.getCertInfo(cert, 9);
			certInfo.setIuser(iuser);
			String begintime = Japi.getCertInfo(cert, 21);
			certInfo.setBegintime(begintime);
			String endtime = Japi.getCertInfo(cert, 22);
			certInfo.setEndtime(endtime);
			String username = Japi.getCertInfo(cert, 27);
			certInfo.setUsername(username);
			String sbh = Japi.getCertInfo(cert, 71);
			// If field 71 is empty or null, field 83 is used for sbh, so sbh and taxcode can hold
			// the same value.
			if ("".equals(sbh) || sbh == null) {
				String taxsbh = Japi.getCertInfo(cert, 83);
				certInfo.setSbh(taxsbh);
			} else {
				certInfo.setSbh(sbh);
			}
			String userid = Japi.getCertInfo(cert, 84);
			certInfo.setUserid(userid);
			String taxcode = Japi.getCertInfo(cert, 83);
			certInfo.setTaxcode(taxcode);
			String taxname = Japi.getCertInfo(cert, 25);
			certInfo.setTaxname(taxname);
			list.add(certInfo);
			// One IscJcrypt object is reused, so each container must be closed before the next one
			// is opened.
			Japi.closeDevice();
		}
		return list;

	}
	
	/**
	 * 以rsa开头的证书 硬件
	 */
	public static List<CertInfo> getListCertInfo() {
		// Reads containers rsa1 to rsa40 with provider settings from the ISC properties, stopping
		// at the first that fails to open.
		List<CertInfo> list = new ArrayList<CertInfo>();
		IscJcrypt Japi = new IscJcrypt();
		IscProperties prop = new IscProperties();
		String srvProvider = prop.iscGetProperty("strProvider");
		int srvProvType = Integer.parseInt(prop.iscGetProperty("strProvType"));
		String strPwd = prop.iscGetProperty("password");
		// The loop runs for i from 1 to 40, so at most 40 entries are returned.
		for (int i = 1; i < 41; i++) {
			String srvContainer = "rsa" + i;
			int err = Japi.openDevice(srvContainer, srvProvider, srvProvType,
					strPwd);
			if (err != 0) {
				Japi.closeDevice();
				break;
			}
			CertInfo certInfo = new CertInfo();
			certInfo.setCerName(srvContainer);
			Japi.readCert(2, 0x100000); // 获取签名证书
			String cert = Japi.strResult;
			// Certsn,1 User ID(uid),9,Organizational Unit Name(OU),11
			// Validity Not Before(notBefore),21,Validity Not
			// Before(notAfter),22Subject DN,27, Subject Alternative
			// Name,71,Taxcode,83, Organizational Unit Name(OU),11
			String sn = Japi.getCertInfo(cert, 1);
			certInfo.setSn(sn);
			String iuser = Japi.getCertInfo(cert, 9);
			certInfo.setIuser(iuser);
			String begintime = Japi.getCertInfo(cert, 21);
			certInfo.setBegintime(begintime);
			String endtime = Japi.getCertInfo(cert, 22);
			certInfo.setEndtime(endtime);
			String username = Japi.getCertInfo(cert, 27);
			certInfo.setUsername(username);
			// Unlike the ranged version, sbh comes from field 71 alone, with no fallback to field
			// 83.
			String sbh = Japi.getCertInfo(cert, 71);
			certInfo.setSbh(sbh);
			String userid = Japi.getCertInfo(cert, 84);
			certInfo.setUserid(userid);
			String taxcode = Japi.getCertInfo(cert, 83);
			certInfo.setTaxcode(taxcode);
			String taxname = Japi.getCertInfo(cert, 25);
			certInfo.setTaxname(taxname);
			list.add(certInfo);
			Japi.closeDevice();
		}
		return list;
	}

	/**
	 * 获取指定的证书信息
	 * 
	 * @param srvContainer
	 */
	public static CertInfo getCertInfo(String srvContainer) {
		// Returns null, after printing the device error text and code, when the container cannot
		// be opened.
		CertInfo certInfo = null;
		IscJcrypt Japi = new IscJcrypt();
		IscProperties prop = new IscProperties();
		String srvProvider = prop.iscGetProperty("strProvider");
		int srvProvType = Integer.parseInt(prop.iscGetProperty("strProvType"));
		String strPwd = prop.iscGetProperty("password");
		int err = Japi.openDevice(srvContainer, srvProvider, srvProvType,
				strPwd);
		// On this path no CertInfo is built and closeDevice is not called.
		if (err != 0) {
			System.out.println("链接错误信息=" + Japi.errMsg + "错误代码="
					+ Japi.errCode);
		} else {
			certInfo = new CertInfo();
			certInfo.setCerName(srvContainer);
			Japi.readCert(2, 0x100000); // 获取签名证书
			String cert = Japi.strResult;
			String sn = Japi.getCertInfo(cert, 1);
			certInfo.setSn(sn);
			String iuser = Japi.getCertInfo(cert, 9);
			certInfo.setIuser(iuser);
			String begintime = Japi.getCertInfo(cert, 21);
			certInfo.setBegintime(begintime);
			String endtime = Japi.getCertInfo(cert, 22);
			certInfo.setEndtime(endtime);
			String username = Japi.getCertInfo(cert, 27);
			certInfo.setUsername(username);
			String sbh = Japi.getCertInfo(cert, 71);
			certInfo.setSbh(sbh);
			String userid = Japi.getCertInfo(cert, 84);
			certInfo.setUserid(userid);
			String taxcode = Japi.getCertInfo(cert, 83);
			certInfo.setTaxcode(taxcode);
			String taxname = Japi.getCertInfo(cert, 25);
			certInfo.setTaxname(taxname);
			// Closing only on the success path pairs each successful open with one close.
			Japi.closeDevice();
		}
		return certInfo;
	}
}
