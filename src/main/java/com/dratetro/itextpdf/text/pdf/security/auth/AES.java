/*
 * Encrypts or decrypts bytes with AES/ECB/PKCS5Padding under a key made from a password. crypt
 * hashes the UTF-8 password with SHA-256 and keeps the first 16 bytes as the key. The one-argument
 * decrypt reads the password from IscProperties under "sealServerPassword".
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import isc.property.IscProperties;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密，128位密钥取自口令的 SHA-256 摘要
 */
public class AES {

	private static byte[] crypt(int mode, String password, byte[] data) {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Any failure, from a bad padding on decrypt to a missing algorithm, is rethrown as
			// IllegalArgumentException with the cause kept and the mode named.
			throw new IllegalArgumentException("AES " + (mode == Cipher.ENCRYPT_MODE ? "加密" : "解密") + "失败", e);
		}
	}

	public static byte[] encrypt(String password, byte[] data) {
		return crypt(Cipher.ENCRYPT_MODE, password, data);
	}

	public static byte[] decrypt(String password, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, password, data);
	}

	/**
	 * 解密印章服务器返回的数据，口令为与印章服务器约定的 sealServerPassword（isc.jar 旁的 authclt.ini）
	 */
	public static byte[] decrypt(byte[] data) {
		return decrypt(new IscProperties().iscGetProperty("sealServerPassword"), data);
	}
}
