package com.dratetro.pdfsign.util;

/**
 * 数组工具类
 */
public class MyArraysUtil {

	/**
	 * 字节数组转为大写十六进制字符串
	 */
	public static String transToHex(byte[] bytes) {
		return CommonUtil.bytesToHexString(bytes).toUpperCase();
	}
}
