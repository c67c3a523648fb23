/*
 * Parses a seal XML document into its fields: code and operator as trimmed text, image and PFX
 * certificate decoded from Base64, and the PFX password. Call parser before the getters, which
 * return null until then.
 */
package com.dratetro.pdfsign.pfxseal;

import com.dratetro.pdfsign.util.Base64Encode;

import java.io.ByteArrayInputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 软印章文件（.dat）解析。文件为 UTF-8 编码的 XML：
 * <pre>
 * &lt;Seal&gt;
 *   &lt;SealCode&gt;印章编号&lt;/SealCode&gt;
 *   &lt;OperLoginName&gt;操作人&lt;/OperLoginName&gt;
 *   &lt;SealImage&gt;印章图片，base64&lt;/SealImage&gt;
 *   &lt;PfxCert&gt;PFX证书，base64&lt;/PfxCert&gt;
 *   &lt;PfxPassword&gt;PFX证书密码&lt;/PfxPassword&gt;
 * &lt;/Seal&gt;
 * </pre>
 */
public class SealParser {

	private byte[] sealImageData;
	private byte[] pfxCertBytes;
	private String pfxCertPwd;
	private String sealCode;
	private String operLoginName;

	public void parser(byte[] pfxSealBytes) throws Exception {
		SAXReader reader = new SAXReader();
		// Input with a DOCTYPE makes reading fail with an exception.
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = reader.read(new ByteArrayInputStream(pfxSealBytes));
		Element root = doc.getRootElement();
		sealCode = root.elementTextTrim("SealCode");
		operLoginName = root.elementTextTrim("OperLoginName");
		// Base64 fields are read untrimmed and passed to Base64Encode.decode as they are.
		sealImageData = Base64Encode.decode(root.elementText("SealImage"));
		pfxCertBytes = Base64Encode.decode(root.elementText("PfxCert"));
		// The password is taken untrimmed, so surrounding whitespace stays part of it.
		pfxCertPwd = root.elementText("PfxPassword");
	}

	public byte[] getSealImageData() {
		return sealImageData;
	}

	public byte[] getPfxCertBytes() {
		return pfxCertBytes;
	}

	public String getPfxCertPwd() {
		return pfxCertPwd;
	}

	public String getSealCode() {
		return sealCode;
	}

	public String getOperLoginName() {
		return operLoginName;
	}
}
