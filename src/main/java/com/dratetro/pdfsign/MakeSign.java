/*
 * Makes one digital signature over all beans of a PdfSignatureAppearance, in three ways.
 * signDetached draws the beans and hands off to iText MakeSignature, enlarging the size estimate
 * for a timestamp. signDetachedForServerSign can first fill an AztSign XML document with a server
 * signature over a prefix of the input file and attach it to the signature dictionary, then it
 * calls signDetached. signDetachedForClientSign reserves a zero-filled /Contents, returns its
 * offset and the SHA-256 of the signed ranges, and closes the document so a client signature can
 * be put in later.
 */
package com.dratetro.pdfsign;

import com.dratetro.itextpdf.text.pdf.PdfName;
import com.dratetro.itextpdf.text.pdf.PdfSignatureAppearance;
import com.dratetro.pdfsign.server.SignOneServerSignature;
import com.dratetro.pdfsign.util.CommonUtil;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.io.RASInputStream;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.OcspClient;
import com.itextpdf.text.pdf.security.TSAClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 对签章外观中的全部签章对象进行一次数字签名
 */
public class MakeSign {

	/** 客户端签名预留的签名数据长度（字节） */
	private static final int CLIENT_SIGN_SIZE = 8192;

	/**
	 * Group 1 is the first range's start and group 2 its length, which is also the offset of
	 * /Contents's '<': "/ByteRange [0 1234 ..." yields 1234.
	 */
	private static final Pattern BYTE_RANGE = Pattern.compile("/ByteRange\\s*\\[\\s*(\\d+)\\s+(\\d+)");

	/**
	 * 绘制签章对象后，以 Detached 方式签名
	 */
	public static void signDetached(PdfSignatureAppearance sap, ExternalDigest externalDigest, ExternalSignature externalSignature,
			Certificate[] chain, Collection<CrlClient> crlList, OcspClient ocspClient, TSAClient tsaClient, int estimatedSize,
			MakeSignature.CryptoStandard sigtype) throws IOException, DocumentException, GeneralSecurityException {
		sap.applySignBeans();
		// A zero estimate is passed on unchanged, so iText chooses the default size itself.
		if (tsaClient != null && estimatedSize != 0) {
			// 为时间戳令牌预留空间（为0时由 iText 按默认值加上时间戳的空间）
			estimatedSize += tsaClient.getTokenSizeEstimate();
		}
		MakeSignature.signDetached(sap.getItextAppearance(), externalDigest, externalSignature, chain, crlList, ocspClient, tsaClient,
				estimatedSize, sigtype);
	}

	/**
	 * 由 SignOne 服务器签名。有 AztSign 文档时先填写其中的 Signdat（服务器对原文档 SignSize 字节摘要的签名）
	 * 和 Cert（签名证书），再将文档保存在签名字典的 /AZTSign 中。
	 */
	public static void signDetachedForServerSign(PdfSignatureAppearance sap, ExternalDigest externalDigest,
			SignOneServerSignature externalSignature, Collection<CrlClient> crlList, OcspClient ocspClient, Document aztSignDoc)
			throws IOException, DocumentException, GeneralSecurityException {
		Certificate[] chain = externalSignature.getCertChain();
		if (aztSignDoc != null) {
			Element aztSign = aztSignDoc.getRootElement().element("AZTSign");
			// SignSize is parsed as a long; a missing or non-numeric attribute throws
			// NumberFormatException before anything is signed.
			long signSize = Long.parseLong(aztSign.attributeValue("SignSize"));
			PdfReader reader = sap.getStamper().getReader();
			MessageDigest digest = DigestAlgorithms.getMessageDigest(externalSignature.getHashAlgorithm(), "BC");
			// Streams bytes [0, signSize) of the reader's source file through the server's hash
			// algorithm, reading in 8192-byte chunks.
			InputStream original = new RASInputStream(new RandomAccessSourceFactory().createRanged(
					reader.getSafeFile().createSourceView(), new long[] { 0, signSize }));
			byte[] buf = new byte[8192];
			int n;
			while ((n = original.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
			original.close();
			// The digest is signed by the server signature, and the result and the first
			// certificate of the chain are Base64 text in Signdat and Cert.
			byte[] signdat = externalSignature.sign(digest.digest());
			aztSign.element("Signdat").setText(new String(CommonUtil.base64EncodeByte(signdat)));
			aztSign.element("Cert").setText(new String(CommonUtil.base64EncodeByte(chain[0].getEncoded())));
			// The XML is serialized after Signdat and Cert are filled in, so the dictionary
			// carries the completed document.
			final byte[] aztSignXml = aztSignDoc.asXML().getBytes("UTF-8");
			// iText calls this event while it builds the signature dictionary, which is how
			// /AZTSign ends up inside the signed revision.
			sap.getItextAppearance().setSignatureEvent(new com.itextpdf.text.pdf.PdfSignatureAppearance.SignatureEvent() {
				@Override
				public void getSignatureDictionary(PdfDictionary sig) {
					sig.put(PdfName.AZTSign, new PdfString(aztSignXml));
				}
			});
		}
		// No TSA client and an estimate of 0, so iText reserves its default size and signs as CMS.
		signDetached(sap, externalDigest, externalSignature, chain, crlList, ocspClient, null, 0, MakeSignature.CryptoStandard.CMS);
	}

	/**
	 * 为客户端签名预留签名位置并写出文档（签名数据全为0），返回签名位置和待签内容的摘要
	 * @return {@link StaticParam#SIGNPOS}：/Contents 的 '&lt;' 在文档中的偏移；{@link StaticParam#HASH}：签名范围的 SHA-256 摘要（十六进制）
	 */
	public static Map<String, String> signDetachedForClientSign(PdfSignatureAppearance sap)
			throws IOException, DocumentException, GeneralSecurityException {
		// The signature dictionary is built by hand because MakeSignature is not used here, so
		// reason, location, creator, contact and date are copied from the appearance.
		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
		dic.setReason(sap.getReason());
		dic.setLocation(sap.getLocation());
		dic.setSignatureCreator(sap.getSignatureCreator());
		dic.setContact(sap.getContact());
		dic.setDate(new PdfDate(sap.getSignDate()));
		sap.setCryptoDictionary(dic);
		HashMap<com.itextpdf.text.pdf.PdfName, Integer> exc = new HashMap<com.itextpdf.text.pdf.PdfName, Integer>();
		// Hex writing doubles the size, and the two angle brackets add 2: 8192 bytes need 16386
		// characters.
		exc.put(PdfName.CONTENTS, CLIENT_SIGN_SIZE * 2 + 2);
		sap.preCloseForMuSign(exc);

		// The range stream joins the bytes before and after /Contents, which is exactly what the
		// client must sign.
		InputStream data = sap.getRangeStream();
		byte[] range = CommonUtil.transInputstreamToBytes(data);
		data.close();
		// ISO-8859-1 maps each byte to one character, so the regex can scan binary PDF data
		// without decoding errors.
		Matcher matcher = BYTE_RANGE.matcher(new String(range, "ISO-8859-1"));
		// 本次签名的 /ByteRange 写在最后一次增量更新中，之前的是已有签名的
		String signPos = null;
		// Every match is read and only the last one is kept.
		while (matcher.find()) {
			signPos = matcher.group(2);
		}
		if (signPos == null) {
			throw new IOException("签名范围中没有 /ByteRange");
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put(StaticParam.SIGNPOS, signPos);
		result.put(StaticParam.HASH, CommonUtil.bytesToHexString(MessageDigest.getInstance("SHA-256").digest(range)));

		PdfDictionary dic2 = new PdfDictionary();
		// The zero-filled string must be CLIENT_SIGN_SIZE bytes to fill the reserved hole exactly.
		dic2.put(PdfName.CONTENTS, new PdfString(new byte[CLIENT_SIGN_SIZE]).setHexWriting(true));
		sap.close(dic2);
		return result;
	}
}
