package com.dratetro.pdfsign.util;

import java.util.Base64;

/**
 * Base64 解码
 */
public class Base64Encode {

	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data.trim());
	}
}
