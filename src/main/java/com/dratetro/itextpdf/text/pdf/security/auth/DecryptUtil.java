/*
 * Recovers the plain bytes of a license string. The text before the first underscore is a
 * hex-encoded password that was encrypted with a private key, and the text after it is hex-encoded
 * AES ciphertext. The password is opened with the public key of the certificate embedded below as
 * Base64 text. Only its last 16 characters are used as the AES key to decrypt the rest. Any
 * failure is logged and yields null instead of an exception.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.FileUtil;

import java.security.PublicKey;
import java.security.cert.Certificate;

import org.apache.log4j.Logger;
import org.junit.Assert;

public class DecryptUtil {
	private static final Logger logger = Logger.getLogger(AuthValidater.class);
	/**
	 * Base64 text of the certificate whose public key opens license passwords; it has to pair with
	 * the private key of the PFX that wrote the license, or the password step cannot succeed.
	 */
	private static String CERT = "MIIDZjCCAxCgAwIBAgIKYfzD0wAAAAAApDANBgkqhkiG9w0BAQUFADAcMQswCQYDVQQGEwJDTjEN\n"
			+ "MAsGA1UEAxMEYXp0aDAeFw0xMTExMDkwNTM0NTJaFw0yODEwMDgwMzA0MDVaMIGVMQswCQYDVQQG\n"
			+ "EwJDTjEPMA0GA1UECAwG5YyX5LqsMTAwLgYDVQQKDCfljJfkuqzlronor4HpgJrkv6Hmga/mioDm\n"
			+ "nK/mnInpmZDlhazlj7gxMDAuBgNVBAsMJ+WMl+S6rOWuieivgemAmuS/oeaBr+aKgOacr+aciemZ\n"
			+ "kOWFrOWPuDERMA8GA1UEAxMIdGVzdCAwMDEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKGx\n"
			+ "fmFld2wYSwkEd7rRxZLbxJ3TCqN5H/1Ot6pS9dj1MUIZepq/FnjD4KVmAnRW1N2DhNMgGYNmosGJ\n"
			+ "DyNHbhgMjRGEGRWR2iEJO0XVq34wKwTANYyP0vrkGAk9BifUcETvBuWI7+9+HnTXGVfGvx3C0JiB\n"
			+ "rJiFNsfUEQBBsmhLAgMBAAGjggF0MIIBcDAOBgNVHQ8BAf8EBAMCBPAwRAYJKoZIhvcNAQkPBDcw\n"
			+ "NTAOBggqhkiG9w0DAgICAIAwDgYIKoZIhvcNAwQCAgCAMAcGBSsOAwIHMAoGCCqGSIb3DQMHMB0G\n"
			+ "A1UdDgQWBBToywwMn6GfRZV40rQEbDnml2u+cDATBgNVHSUEDDAKBggrBgEFBQcDAjAfBgNVHSME\n"
			+ "GDAWgBSOovzPvoA7kE/srilQS+KmQERgZTBRBgNVHR8ESjBIMEagRKBChh5odHRwOi8vYXp0L0Nl\n"
			+ "cnRFbnJvbGwvYXp0aC5jcmyGIGZpbGU6Ly9cXGF6dFxDZXJ0RW5yb2xsXGF6dGguY3JsMHAGCCsG\n"
			+ "AQUFBwEBBGQwYjAuBggrBgEFBQcwAoYiaHR0cDovL2F6dC9DZXJ0RW5yb2xsL2F6dF9henRoLmNy\n"
			+ "dDAwBggrBgEFBQcwAoYkZmlsZTovL1xcYXp0XENlcnRFbnJvbGxcYXp0X2F6dGguY3J0MA0GCSqG\n"
			+ "SIb3DQEBBQUAA0EAKCcccc6uUAj0EQpJ7ZDZinyKDUEW9Ydz5iH5uBdzSOKq/nFk9Ph4VLx+XYb7\n" + "bGc5WMzfCwYcvokk3LB117IEtw==";

	public static byte[] decrypy(String licString) {
		byte[] deXmlBytes = null;
		try {
			int index = licString.indexOf("_");
			// indexOf gives -1 when there is no underscore and 0 when the password part is empty,
			// as in "_ab12", so both cases are rejected here.
			if (index <= 0) {
				throw new RuntimeException("非法的授权文件");
			}
			String enXml = licString.substring(index + 1, licString.length());
			String enPassword = licString.substring(0, index);
			// A trailing underscore, as in "ab12_", leaves enXml empty and is rejected here.
			if (enXml.length() <= 0 || enPassword.length() <= 0) {
				throw new RuntimeException("非法的授权文件");
			}
			byte[] enXmlBytes = CommonUtil.hexStringToBytes(enXml);
			byte[] enPasswordBytes = CommonUtil.hexStringToBytes(enPassword);
			PFXControl pfxControl = new PFXControl();
			// 公钥解密AES密码
			byte[] certBytes = CommonUtil.base64DecodeByte(CERT.getBytes());
			Certificate certificate = pfxControl.getCertificate(certBytes);
			PublicKey publicKey = certificate.getPublicKey();
			byte[] passwordBytes = pfxControl.decryptByPublicKey(enPasswordBytes, publicKey);
			// Bytes become text with the platform default charset, the same one the writer's
			// getBytes() used.
			String password = new String(passwordBytes);
			// AES密码，只取最后16位
			String password_last16 = password;
			int password_len = password.length();
			// The writer draws a 16-character random password, so only the tail is kept; a
			// 20-character result keeps characters 4 through 19.
			if (password_len > 16) {
				password_last16 = password.substring(password_len - 16, password_len);
			}
			deXmlBytes = AES.decrypt(password_last16, enXmlBytes);
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
		}
		return deXmlBytes;
	}

	/**
	 * Decrypts a fixed local license file and asserts that the result is non-empty.
	 */
	public static void main(String[] args) {
		byte[] bytes = FileUtil.readBytesFromFile("D:\\azt.lic");
		byte[] deXmlBytes = DecryptUtil.decrypy(new String(bytes));
		Assert.assertTrue(deXmlBytes.length>0);
	}
}
