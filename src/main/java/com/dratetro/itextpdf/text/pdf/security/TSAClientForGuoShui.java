package com.dratetro.itextpdf.text.pdf.security;

import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;

/**
 * 通过 HTTP 访问 ip:port 上的 RFC 3161 时间戳服务
 */
public class TSAClientForGuoShui extends TSAClientBouncyCastle {

	public TSAClientForGuoShui(String ip, String port) {
		super("http://" + ip + ":" + port + "/");
	}
}
