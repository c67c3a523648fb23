/*
 * Calls the seal management system over HTTP. Each public method builds name/value form fields for
 * the String-varargs post, which URL-encodes the values as UTF-8 and passes the body to the
 * byte-level post. A non-200 status or any exception becomes null, so the log calls report true
 * only when the response body is exactly "true", and the download call returns an empty string.
 */
package com.dratetro.pdfsign.server;

import com.dratetro.pdfsign.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * 与印章管理系统（ESA2012）交互：签章日志、印章下载、短期证书签章日志。
 * 请求为 HTTP POST 的表单参数，应答为文本。
 */
public class Esa2012Util {
	private static final Logger logger = Logger.getLogger(Esa2012Util.class);

	/**
	 * 记录签章日志
	 * @return 服务器是否接受
	 */
	public static boolean logToESA2012New(String url, String sealCode, String operLoginName, String fileName, byte[] cert) {
		String answer = post(url, "action", "log", "sealCode", sealCode, "operLoginName", operLoginName, "fileName", fileName,
				"cert", cert == null ? "" : new String(CommonUtil.base64EncodeByte(cert)));
		return "true".equals(answer);
	}

	/**
	 * 从印章管理系统下载软印章文件
	 * @return 软印章文件内容，失败时为空字符串
	 */
	public static String downloadPfxSealFromEsa2012(String url, String sealCode, int type) {
		String answer = post(url, "action", "download", "sealCode", sealCode, "type", String.valueOf(type));
		return answer == null ? "" : answer;
	}

	/**
	 * 记录短期证书签章日志
	 * @return 服务器是否接受
	 */
	public static boolean shortCertLogs(String url, byte[] certPubKey, String certNum, String fileName, byte[] sealImg,
			String projectNo, String isUser) {
		String answer = post(url, "cert", new String(CommonUtil.base64EncodeByte(certPubKey)), "certNum", certNum, "fileName", fileName,
				"sealImg", sealImg == null ? "" : new String(CommonUtil.base64EncodeByte(sealImg)), "projectNo", projectNo, "isUser", isUser);
		return "true".equals(answer);
	}

	/**
	 * 以表单参数（名、值交替）POST，返回应答文本；HTTP 错误或连接失败时返回 null
	 */
	static String post(String url, String... params) {
		try {
			StringBuilder form = new StringBuilder();
			// The i + 1 < length check drops a trailing name that has no value: ("a", "1", "b")
			// gives "a=1". Null values are sent as empty, and names are appended without encoding.
			for (int i = 0; i + 1 < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			byte[] answer = post(url, form.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded");
			return answer == null ? null : new String(answer, "UTF-8");
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			return null;
		}
	}

	/**
	 * POST 请求体，返回应答内容；HTTP 错误时返回 null
	 */
	static byte[] post(String url, byte[] body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// On a non-200 status the body is not read; the status is logged and null is returned.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			logger.info("服务器[" + url + "]返回：" + conn.getResponseCode());
			return null;
		}
		InputStream in = conn.getInputStream();
		// The stream is closed in finally even when reading it fails.
		try {
			return CommonUtil.transInputstreamToBytes(in);
		} finally {
			in.close();
		}
	}
}
