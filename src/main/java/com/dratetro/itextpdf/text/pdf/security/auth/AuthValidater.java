/*
 * Holds one decrypted XML license in static state shared by all callers and answers license
 * queries from it. loadLicense replaces that state, and validateAll and getProjectNo read it; all
 * three synchronize on the class, so a query never sees a half-loaded license.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 授权验证。授权文件（.lic）由 JiaMiFrame 生成，经 DecryptUtil 解密后为 XML：
 * <pre>
 * &lt;License&gt;
 *   &lt;ProjectNo&gt;项目编号&lt;/ProjectNo&gt;
 *   &lt;Product code="CLD-0001" type="0"/&gt;
 *   &lt;ExpiryDate&gt;yyyy-MM-dd&lt;/ExpiryDate&gt;
 * &lt;/License&gt;
 * </pre>
 */
public class AuthValidater {
	private static final Logger logger = Logger.getLogger(AuthValidater.class);

	/** 已加载的授权内容，未加载或无效时为 null */
	private static Document license;

	/**
	 * 加载授权文件，解密或解析失败时授权无效
	 */
	public static synchronized void loadLicense(String path) {
		// Cleared first so that a missing, undecryptable or malformed file leaves no earlier
		// license in force.
		license = null;
		try {
			byte[] licBytes = FileUtil.readBytesFromFile(path);
			if (licBytes == null) {
				logger.info("授权文件不存在：" + path);
				return;
			}
			byte[] xmlBytes = DecryptUtil.decrypy(new String(licBytes));
			if (xmlBytes == null || xmlBytes.length == 0) {
				logger.info("授权文件无效：" + path);
				return;
			}
			SAXReader reader = new SAXReader();
			// Input with a DOCTYPE is rejected; the exception is logged and the license stays
			// null.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			license = reader.read(new ByteArrayInputStream(xmlBytes));
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		}
	}

	/**
	 * 授权已加载、未过期，且包含指定产品
	 * @param productCode 产品编号
	 * @param type 授权类型
	 */
	public static synchronized boolean validateAll(String productCode, String type) {
		if (license == null) {
			return false;
		}
		Element root = license.getRootElement();
		try {
			// The date parses to midnight at the start of that day, so the license already fails
			// during the expiry day itself; a missing or malformed date also fails.
			Date expiry = new SimpleDateFormat("yyyy-MM-dd").parse(root.elementTextTrim("ExpiryDate"));
			if (new Date().after(expiry)) {
				logger.info("授权已过期");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		for (Object o : root.elements("Product")) {
			Element product = (Element) o;
			// Code and type must both match on the same Product element as strings, e.g. code
			// "CLD-0001" with type "0".
			if (productCode.equals(product.attributeValue("code")) && type.equals(product.attributeValue("type"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 授权中的项目编号，未加载授权时为空字符串
	 */
	public static synchronized String getProjectNo() {
		if (license == null) {
			return "";
		}
		String projectNo = license.getRootElement().elementTextTrim("ProjectNo");
		return projectNo == null ? "" : projectNo;
	}
}
