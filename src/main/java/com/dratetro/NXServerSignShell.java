/*
 * Server-side PDF signing and verification built on a patched iText reader and signature
 * appearance. sign checks that the appearance from sealControl holds seal beans, then reserves a
 * fixed-size Contents placeholder, signs the byte range with the named server container,
 * optionally adds a timestamp, and writes the padded signature into the placeholder. The verify
 * and info methods open the file, walk its signatures and report numeric string codes.
 * getSignatureNames scans the cross-reference objects for free-text annotations and signature
 * fields by file offset, so that a signature with a free-text annotation written after it is
 * marked as annotated after signing.
 */
package com.dratetro;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.dratetro.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.dratetro.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfString;
import com.dratetro.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.TSAClient;
import com.dratetro.itextpdf.text.pdf.security.TSAClientForGuoShui;
import com.dratetro.pdfsign.exceptions.PdfSignException;
import com.dratetro.pdfsign.server.SignUtil;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;
import com.dratetro.pdfsign.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 服务器端盖章使用
 */
public class NXServerSignShell extends SignShell{
	private static final Logger logger = Logger.getLogger(NXServerSignShell.class);
	
	/**
	 * 签名封装接口
	 * @param srvContainer 服务器端签名证书
	 * @param timestamp 是否增加时间戳 true 增加  false 不增加
	 * @return 0签名成功;9签名缺少印章对象;11页码超过文档最大页数;6签名失败;99其他错误
	 */
	public String sign(String srvContainer,boolean timestamp) {
		// "99" stays the result when an IOException, DocumentException or GeneralSecurityException
		// is caught.
		String result = "99";
		PdfSignatureAppearance sap = sealControl.getSap();
		try {
			if(sap != null && sap.getSignBeanList().size()>0){
				logger.info("srvContainer="+srvContainer);
				signDetachedForNXServerSign(sap, srvContainer, timestamp); 
				result = "0";
			}else{
				logger.info("签章缺少印章对象");
				result = "9";
			}
		} catch (IllegalArgumentException e) {
			logger.error("指定签章的页码超过了文档的最大页数");
			result = "11";
		} catch (PdfSignException e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			result = "6";
		} catch (IOException e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		} catch (DocumentException e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		} catch (GeneralSecurityException e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		}
		
		return result;
	}
	
	/**
	 * 验签封装接口
	 * @param pdfPath 待验章pdf文件
	 * @param srvContainer 服务器端签名证书
	 * @return 0 验签成功;13 文件不存在;14 验签失败（包括没有签名）;17 签章后文档被添加注释;99 读取失败
	 */
	public String verifySign(String pdfPath,String srvContainer){
		// If the file has no named signature fields, the loop does nothing and "14" is returned.
		String result = "14";
		//判断文件是否存在
		if(!FileUtil.exists(pdfPath)){
			logger.info("文件不存在，验证失败");
			result = "13";
			return result;
		}
		
		//验签
		PdfReader reader = null;
		try {
			reader = new PdfReader(pdfPath);
			// 签章列表
			// 首位表示印章关键字或印章编号；次位表示印章类型；第三位表示域数；第四位表示印章是否有效 0：有效 1无效；第五位表示域偏移
			List<String[]> names = getSignatureNames(reader);
			if (names == null) {
				throw new IOException("读取签名域失败");
			}
			for (String[] field : names) {
				// Free-text entries carry an empty name and are skipped.
				if(field[0]==null || "".equals(field[0]))
					continue;
				PdfPKCS7 pk = new PdfPKCS7(reader, field[0]);
				boolean p7Flag = SignUtil.validate(pk,srvContainer);
				// A valid, unmarked signature gives "0" unless an earlier one gave "17", and "17"
				// is kept once set. The first invalid signature returns "14" at once. For example,
				// states "1" then "0", both valid, end as "17".
				if(p7Flag&&"0".equals(field[3])){
					if(!"17".equals(result)){
						result = "0";
					}
				}else if(p7Flag&&"1".equals(field[3])){
					result = "17";
				}else{
					result = "14";
					return result;
				}
			}
		} catch (IOException e) {
			// This also covers a null list from getSignatureNames, which is turned into an
			// IOException above.
			result = "99";
			logger.error(CommonUtil.getExceptionInfo(e));
		} finally{
			if(reader != null){
				reader.close();
			}
		}
		return result;
	}
	
	/**
	 * 取得签章信息,返回json格式
	 * @param pdfPath 已签章pdf文件
	 * @param srvContainer 服务器端签名证书
	 * @return 签章信息;13 文件不存在;99 读取失败
	 */
	public String getSignInfo(String pdfPath,String srvContainer){
		// The result is either the bracketed signature list or a bare code string, so callers can
		// tell them apart by a leading '['.
		String result = "0";
		
		StringBuffer returnMsg = new StringBuffer("[");
		
		//判断文件是否存在
		if(!FileUtil.exists(pdfPath)){
			logger.info("文件不存在，验证失败");
			result = "13";
			return result;
		}
		
		//验签
		PdfReader reader = null;
		try {
			reader = new PdfReader(pdfPath);
			// 签章列表
			// 首位表示印章关键字或印章编号；次位表示印章类型；第三位表示域数；第四位表示印章是否有效 0：有效 1无效
			//第五位表示取域偏移
			List<String[]> names = getSignatureNames(reader);
			if (names == null) {
				throw new IOException("读取签名域失败");
			}
			for (String[] field : names) {
				if(field[0]==null || "".equals(field[0]))
					continue;
				PdfPKCS7 pk = new PdfPKCS7(reader, field[0]);
				// The first certificate in the signature's list is taken as the signer's
				// certificate.
				Certificate cert = pk.getCertificates()[0];

				// 证书编号
				String certNumber = ((X509Certificate) cert).getSerialNumber().toString();

				// 持卡人
				String cn = CommonUtil.getCN(((X509Certificate) cert).getSubjectDN().toString(), "CN");

				// holderName and cn are both read from the CN attribute of the subject, so they
				// always hold the same value.
				String holderName = CommonUtil.getCN(((X509Certificate) cert).getSubjectDN().toString(), "CN");

				// 签章日期
				String date = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(pk.getSignDate().getTime());
				
				// Keys and values are written without quotes or escaping, so the output is
				// JSON-shaped text rather than strict JSON.
				returnMsg.append("{");
				returnMsg.append("certNumber"+":"+certNumber);
				returnMsg.append(",");
				returnMsg.append("holderName"+":"+holderName);  
				returnMsg.append(",");
				returnMsg.append("cn"+":"+cn);
				returnMsg.append(",");
				returnMsg.append("signDate"+":"+date);
				returnMsg.append("},");
				
			}
			String signInfo = returnMsg.toString();
			// The trailing comma after the last entry is removed. With no signatures, the result
			// is "[]".
			if(signInfo.endsWith(",")){
				signInfo = signInfo.substring(0, signInfo.length()-1);
			}
			signInfo = signInfo+"]";
			return signInfo;
		} catch (IOException e) {
			result = "99";
			logger.error(CommonUtil.getExceptionInfo(e));
		} finally{
			if(reader != null){
				reader.close();
			}
		}
		return result;
	}
	
	/**
	 * Each entry is {name, "sig" or "freetext", object number, state, offset}. State "0" means
	 * unchanged, "1" means a free-text annotation follows the signature, and "2" marks a free-text
	 * entry.
	 */
	public List<String[]> getSignatureNames(PdfReader reader) {
	  try {
		  ArrayList<String[]> annots = new ArrayList<String[]>();
		  long[] xref = reader.getXref(); 
		  // The xref array is read as pairs, one pair per object number. The even positions are
		  // copied, so offsets[n] is the offset of object n.
		  long[] offsets = new long[xref.length/2+1]; 
		  int index = 0;  
		  for (int i = 0; i < xref.length; ++i) { 
			  if(i%2 ==0){ 
				  if(index<offsets.length){ 
					  offsets[index] = xref[i]; 
					  index++; 
					  }
		 		}
		 }
		
		// Scanning starts at object 1, because object 0 in a PDF cross-reference table is the head
		// of the free list.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject object = reader.getPdfObject(i);
			// This releases the parsed object from the reader's cache to keep memory use down
			// during the full scan.
			PdfReader.releaseLastXrefPartial(object);
			if (object instanceof PdfDictionary) {
				PdfDictionary dictionary = (PdfDictionary) object;
				PdfName type = (PdfName) PdfReader.getPdfObject(dictionary.get(PdfName.TYPE));
				if (PdfName.ANNOT.equals(type)) {
					String []annot = new String[5];// 首位表示印章关键字或印章编号；次位表示印章类型；
					//第三位表示域数；第四位表示印章是否有效 0：有效 1无效；第五位表示域偏移
					if (PdfName.FREETEXT.equals(dictionary.getAsName(PdfName.SUBTYPE))) {
						annot[0] = "";
						annot[1] = "freetext";
						annot[2] = String.valueOf(i);
						annot[3] = "2";
						long lxref = offsets[i];
						annot[4] = String.valueOf(lxref);
						// Every signature already listed as unchanged, with an offset below this
						// annotation's offset, is marked "1" before the annotation is added.
						this.updateState(annots, lxref);
						annots.add(annot);
					}
					if (PdfName.SIG.equals(dictionary.get(PdfName.FT))) {
						// A signature field without a /T entry throws here. The catch below then
						// turns that into a null result.
						PdfString name = (PdfString) dictionary.get(PdfName.T);
						annot[0] = name.toString();
						annot[1] = "sig";
						annot[2] = String.valueOf(i);
						long lxref = offsets[i];
						// This covers a free-text annotation with a lower object number but a
						// higher offset, which was listed before this signature.
						int freeTextAfter = this.updateState1(annots, lxref);
						if(freeTextAfter==-1)
							annot[3] = "0";
						else
							annot[3] = "1";
						annot[4] = String.valueOf(lxref);
						annots.add(annot);
					}
				} 
			} 
		}
		return annots;
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return null;
	}
	/**
	 * Returns 0 if any listed free-text entry has a larger offset than xref, otherwise -1. For
	 * example, a signature at 5000 with free text listed at 7000 gives 0, so the signature's state
	 * becomes "1".
	 */
	public int updateState1(ArrayList<String[]> annots, long xref){
		for (int i = 0; i < annots.size(); i++) {
		String[] annot = annots.get(i);
		if("freetext".equals(annot[1])){ 
			long annotXref = Long.valueOf(annot[4]); 
			if(xref<annotXref){ 
				return 0; 
				} 
			}
		}
		return -1; 
	}
	/**
	 * Marks as "1" each signature in state "0" whose offset is below xref. For example, free text
	 * at 9000 marks signatures at 3000 and 8000, but not one at 9500.
	 */
	public  void updateState(ArrayList<String[]> annots, long xref){
		for (int i = 0; i < annots.size(); i++) {
		String[] annot = annots.get(i);
		if("sig".equals(annot[1]) && "0".equals(annot[3])){ 
			long annotXref = Long.valueOf(annot[4]); 
			if(xref>annotXref){ 
				annot[3] = "1";
				} 
			}
		}
	}
	
	/**
	 * 验签封装接口
	 * @param pdfPath 待验章pdf文件
	 * @param srvContainer 服务器端签名证书
	 * @param timestamp 是否验证时间戳
	 * @return 验签结果;13 文件不存在;14 没有签名;99 读取失败
	 */
	public String verifySign(String pdfPath,String srvContainer,boolean timestamp){
		// The codes come from SignUtil.validate, and the loop stops at the first signature that
		// does not return "0". With no signatures, "14" is kept.
		String result = "14";
		//判断文件是否存在
		if(!FileUtil.exists(pdfPath)){
			logger.info("文件不存在，验证失败");
			result = "13";
			return result;
		}
		
		//验签
		PdfReader reader = null;
		try {
			reader = new PdfReader(pdfPath);
			AcroFields af = reader.getAcroFields();
			// 签章列表
			ArrayList<String> names = af.getSignatureNames();
			for (String name : names) {
				PdfPKCS7 pk = new PdfPKCS7(reader, name);
				result = SignUtil.validate(pk,srvContainer,timestamp);
				if(!"0".equals(result)){
					break;
				}
			}
		} catch (IOException e) {
			result = "99";
			logger.error(CommonUtil.getExceptionInfo(e));
		} finally{
			if(reader != null){
				reader.close();
			}
		}
		return result;
	}
	
	/**
	 * 签名，签名的流程为：先进行占位，然后计算摘要并签名，最后将签名值写入占位处
	 * 
	 * @param sap
	 * @param srvContainer 服务器端签名证书
	 * @param timestamp 是否盖时间戳 true 增加  false 不增加
	 * @throws IOException
	 * @throws DocumentException
	 * @throws GeneralSecurityException
	 * @throws PdfSignException
	 */
	private static void signDetachedForNXServerSign(PdfSignatureAppearance sap, String srvContainer, boolean timestamp)
			throws IOException, DocumentException, GeneralSecurityException, PdfSignException {

		// 设置预计签名长度
		int estimatedSize = 6000;

		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
		dic.setReason(sap.getReason());
		dic.setLocation(sap.getLocation());
		dic.setSignatureCreator(sap.getSignatureCreator());
		dic.setContact(sap.getContact());
		dic.setDate(new PdfDate(sap.getSignDate())); 
		sap.setCryptoDictionary(dic);
		// 填充关键字
		HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
		// The placeholder is counted in hex characters: 6000 bytes become 12000 hex digits, plus 2
		// for the enclosing angle brackets, giving 12002.
		exc.put(PdfName.CONTENTS, estimatedSize * 2 + 2);

		// This fixes the byte range and leaves the Contents placeholder unfilled, so that
		// getRangeStream can return the bytes to be signed.
		sap.preCloseForMuSign(exc);

		logger.info("开始进行签名");
		// 取得rangeStream，用来计算摘要，摘要中不包含关键字，以保证后面的验签能够正常
		InputStream data = sap.getRangeStream();

		// 将rangeStream转变为byte[]
		byte[] signData = CommonUtil.transInputstreamToBytes(data);
		data.close();

		// 签名
		logger.info("srvContainer="+srvContainer);
		byte[] encodedSig = SignUtil.sign(signData,srvContainer);
		
		// A timestamp is added only when both the argument and the TSA_USE config flag are true.
		// Otherwise the signature from SignUtil is used as is.
		if(timestamp){
			TSAClient tsc = null;
			if(Config.getBooleanValue("TSA_USE")){
				tsc = new TSAClientForGuoShui(Config.getValue("TSA_IP"),
				Config.getValue("TSA_PORT"));
				// The encoded signature is parsed again so that the timestamp token can be
				// embedded when it is encoded a second time.
				PdfPKCS7 sgn = new PdfPKCS7(encodedSig);
				encodedSig = sgn.getEncodedPKCS7(tsc);
				
			}	
		}
		
		// The signature is copied into a 6000-byte zero-padded buffer to fill the reserved space.
		// A signature longer than 6000 bytes makes arraycopy throw.
		byte[] paddedSig = new byte[estimatedSize];

		// 将签名值拷贝到预留的地方
		System.arraycopy(encodedSig, 0, paddedSig, 0, encodedSig.length);
		PdfDictionary dic2 = new PdfDictionary();
		// Hex writing matches the hex placeholder reserved by preCloseForMuSign, so the written
		// value fits the reserved byte range.
		dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));

		// 代替关键字
		sap.close(dic2);
		logger.info("签名完成");

	}
	
	/**
	 * 将Detached格式的p7签名数据写入文件中
	 * @param p7Bytes
	 * @throws Exception
	 */
	public static void writeFile(byte[] p7Bytes) throws Exception {
		// The bytes are written to a fixed Windows path, replacing any existing file there.
		String path = "D:\\p7.txt";  
		File file = new File(path);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(p7Bytes);
		logger.info("写入成功");
		fos.close();
	}
}
