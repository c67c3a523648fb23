/*
 * Wraps a detached PKCS#7 signature for verification or time-stamping. One constructor parses raw
 * signature bytes; the other reads a signature field from a PDF, copies its dictionary entries,
 * and streams the bytes named by /ByteRange both into the inherited digest and into pdfBytes. The
 * getEncodedPKCS7 overloads return either a re-encoded CMS structure carrying a signature
 * time-stamp or a length-prefixed raw token.
 */
package com.dratetro.itextpdf.text.pdf.security;

import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.security.TSAClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * iText 的 PdfPKCS7，可解析签名设备生成的 PKCS#7、加入时间戳，并取得签名数据及其保护的文档内容。
 */
public class PdfPKCS7 extends com.itextpdf.text.pdf.security.PdfPKCS7 {

	/** PKCS#7 签名数据（文档中 /Contents 的内容） */
	private final byte[] p7bBytes;
	/** 签名保护的文档内容（/ByteRange 所指的字节） */
	private byte[] pdfBytes;

	/**
	 * 解析 Detached 格式的 PKCS#7 签名数据
	 */
	public PdfPKCS7(byte[] p7bBytes) {
		// Parsing uses the BouncyCastle provider; the raw bytes are kept because the time-stamping
		// overload re-parses them.
		super(p7bBytes, PdfName.ADBE_PKCS7_DETACHED, "BC");
		this.p7bBytes = p7bBytes;
	}

	/**
	 * 读取文档中指定签名域的签名，并以其 /ByteRange 所指的内容更新摘要，之后可调用 verify()
	 */
	public PdfPKCS7(PdfReader reader, String name) throws IOException {
		this(reader.getAcroFields().getSignatureDictionary(name).getAsString(PdfName.CONTENTS).getOriginalBytes());
		AcroFields af = reader.getAcroFields();
		PdfDictionary v = af.getSignatureDictionary(name);
		PdfString date = v.getAsString(PdfName.M);
		if (date != null) {
			setSignDate(PdfDate.decode(date.toString()));
		}
		PdfString signName = v.getAsString(PdfName.NAME);
		if (signName != null) {
			setSignName(signName.toUnicodeString());
		}
		PdfString reason = v.getAsString(PdfName.REASON);
		if (reason != null) {
			setReason(reason.toUnicodeString());
		}
		PdfString location = v.getAsString(PdfName.LOCATION);
		if (location != null) {
			setLocation(location.toUnicodeString());
		}
		PdfArray byteRange = v.getAsArray(PdfName.BYTERANGE);
		RandomAccessFileOrArray rf = reader.getSafeFile();
		ByteArrayOutputStream covered = new ByteArrayOutputStream();
		try {
			// The reader's file is reopened for this pass and closed in finally, even when reading
			// fails.
			rf.reOpen();
			byte[] buf = new byte[8192];
			// /ByteRange holds offset/length pairs, e.g. [0 1200 17586 3000] reads 1200 bytes at
			// offset 0, then 3000 bytes at 17586, giving 4200 covered bytes; a trailing unpaired
			// number is ignored.
			for (int i = 0; i + 1 < byteRange.size(); i += 2) {
				rf.seek(byteRange.getAsNumber(i).longValue());
				long left = byteRange.getAsNumber(i + 1).longValue();
				while (left > 0) {
					// Reads at most one buffer or whatever is left of the range; a read that
					// returns no bytes ends this range early.
					int n = rf.read(buf, 0, (int) Math.min(left, buf.length));
					if (n <= 0) {
						break;
					}
					try {
						// Feeds the inherited message digest that verify() later checks; the
						// checked SignatureException is rethrown unchecked.
						update(buf, 0, n);
					} catch (SignatureException e) {
						throw new ExceptionConverter(e);
					}
					covered.write(buf, 0, n);
					left -= n;
				}
			}
		} finally {
			rf.close();
		}
		pdfBytes = covered.toByteArray();
	}

	/**
	 * 在签名者信息中加入对签名值的 RFC 3161 时间戳（非签名属性）
	 */
	public byte[] getEncodedPKCS7(TSAClient tsaClient) throws IOException, GeneralSecurityException {
		CMSSignedData signedData;
		byte[] token;
		SignerInformation signer;
		try {
			signedData = new CMSSignedData(p7bBytes);
			// Only the first signer is used, and the time-stamp request carries the TSA client's
			// digest of that signer's signature value.
			signer = signedData.getSignerInfos().getSigners().iterator().next();
			token = tsaClient.getTimeStampToken(tsaClient.getMessageDigest().digest(signer.getSignature()));
		} catch (IOException e) {
			// I/O errors pass through unchanged; any other failure, including a structure with no
			// signer, becomes a GeneralSecurityException.
			throw e;
		} catch (Exception e) {
			throw new GeneralSecurityException("获取时间戳失败", e);
		}
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Primitive.fromByteArray(token))));
		// The new table holds only the time-stamp, so unsigned attributes the signer already had
		// are replaced, and the rebuilt store keeps just this one signer.
		signer = SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(attributes));
		return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signer)).getEncoded();
	}

	/**
	 * 时间戳的传递格式：4字节（大端）长度，其后为 DER 编码的时间戳
	 */
	public byte[] getEncodedPKCS7(TimeStampToken timeStampToken) throws IOException {
		byte[] token = timeStampToken.getEncoded();
		// ByteBuffer writes big-endian by default, e.g. a 1500-byte token yields 1504 bytes
		// beginning 00 00 05 DC.
		return ByteBuffer.allocate(4 + token.length).putInt(token.length).put(token).array();
	}

	public byte[] getP7bBytes() {
		return p7bBytes;
	}

	public byte[] getPdfBytes() {
		return pdfBytes;
	}
}
