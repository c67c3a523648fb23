package com.dratetro.pdfsign.server;

import com.dratetro.pdfsign.util.Base64Encode;
import com.dratetro.pdfsign.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 从证书查询服务下载用户证书：POST certId，应答为以 charsetName 编码的 XML
 * &lt;Cert&gt;&lt;UserName/&gt;&lt;Pfx&gt;base64&lt;/Pfx&gt;&lt;Password/&gt;&lt;Image&gt;base64&lt;/Image&gt;&lt;/Cert&gt;
 */
public class ShellExtendForSubCerter {
	private static final Logger logger = Logger.getLogger(ShellExtendForSubCerter.class);

	private String charsetName = "UTF-8";
	private String userName;
	private byte[] pfxBytes;
	private String password;
	private byte[] imageBytes;

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * 下载证书
	 * @return 0 成功，1 服务器无此证书或无法连接，2 应答无法解析
	 */
	public int initCert(String servletUrl, String certId) {
		byte[] answer;
		try {
			answer = Esa2012Util.post(servletUrl, ("certId=" + URLEncoder.encode(certId, charsetName)).getBytes(charsetName),
					"application/x-www-form-urlencoded");
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			return 1;
		}
		if (answer == null) {
			return 1;
		}
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(new InputStreamReader(new ByteArrayInputStream(answer), charsetName));
			Element root = doc.getRootElement();
			userName = root.elementText("UserName");
			pfxBytes = Base64Encode.decode(root.elementText("Pfx"));
			password = root.elementText("Password");
			imageBytes = Base64Encode.decode(root.elementText("Image"));
			return 0;
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			return 2;
		}
	}

	public String getUserName() {
		return userName;
	}

	public byte[] getPfxBytes() {
		return pfxBytes;
	}

	public String getPassword() {
		return password;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}
}
