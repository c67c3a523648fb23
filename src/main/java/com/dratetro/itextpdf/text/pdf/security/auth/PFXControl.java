/*
 * Loads a PKCS#12 keystore from bytes and takes the certificate, chain and private key stored
 * under its first alias, or under a given one. It also runs raw Cipher encryption and decryption,
 * creates and checks signatures, and checks a certificate's validity dates. The static flag
 * decides whether the keystore and certificate factory come from the BouncyCastle provider. sign
 * chains getKeyStore, getCertificate and getPrivateKey, then picks the algorithm with
 * signatureAlgorithm. getKeyStore and validatePfxCert throw InvalidatePfxSealException; most other
 * methods print the stack trace and return null or false.
 */
package com.dratetro.itextpdf.text.pdf.security.auth;

import com.dratetro.pdfsign.exceptions.InvalidatePfxSealException;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PFXControl {
	private static final Logger logger = Logger.getLogger(PFXControl.class);
	/**
	 * Read once from Config key USE_BOUNCYCAST when the class loads; the keystore and
	 * certificate-factory helpers both take this value.
	 */
	public static boolean isReadCertByBouncyCast = Config.getBooleanValue("USE_BOUNCYCAST");
	
	public KeyStore getKeyStore(byte[] pfxBytes, String pfxPassword){
		KeyStore keyStore = null;

		try {
			keyStore = keyStoreInstance(isReadCertByBouncyCast);

			// A null or empty password gives load a null password instead of an empty char array.
			char[] nPassword = null;
			if ((pfxPassword == null)||(pfxPassword.length() <= 0)){
				nPassword = null;
			}else{
				nPassword = pfxPassword.toCharArray();
			}

			ByteArrayInputStream in = new ByteArrayInputStream(pfxBytes);
			keyStore.load(in, nPassword);
			in.close();
		} catch (Exception e) {
			logger.error(CommonUtil.getExceptionInfo(e));
			String msg = e.getMessage();
			// A message containing "wrong password" becomes the fixed message "PFX password wrong
			// or PFX file damaged"; any other failure keeps its own message.
			if (msg != null && msg.contains("wrong password")){
				throw new InvalidatePfxSealException("PFX密码错误或者PFX文件损坏");
			}else{
				throw new InvalidatePfxSealException(e.getMessage());
			}
		}
		
		return keyStore;
	}
	
	public Certificate getCertificate(byte[] certBytes){
		Certificate certificate = null;
		
		try {
			CertificateFactory certificateFactory = certificateFactoryInstance(isReadCertByBouncyCast);
			certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(certBytes));
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		
		return certificate;
	}
	
	public Certificate[] getCertChain(KeyStore keyStore){
		Certificate[] certChain = null;

		try {
			// Only the first alias is used; on a keystore with no aliases nextElement throws
			// NoSuchElementException, which this method does not catch.
			String alias = keyStore.aliases().nextElement();
			certChain = keyStore.getCertificateChain(alias);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		
		return certChain;
	}
	
	public Certificate getCertificate(KeyStore keyStore){
		return getCertificate(keyStore, null);
	}
	
	public Certificate getCertificate(KeyStore keyStore, String alias){
		Certificate certificate = null;
		
		try {
			String keyAlias = alias;
			// A null or empty alias means the first alias in the keystore; if it has no aliases,
			// keyAlias keeps the value passed in.
			if ((alias == null)||(alias.length() == 0)) {
				Enumeration<?> aliasEnum = keyStore.aliases();
				if (aliasEnum.hasMoreElements()){
					keyAlias = (String)aliasEnum.nextElement();
				}
			}
			
			certificate = keyStore.getCertificate(keyAlias);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}

		return certificate;
    }
	
	public PrivateKey getPrivateKey(KeyStore keyStore, String pfxPassword){
		return getPrivateKey(keyStore, pfxPassword, null);
	}
	
	public PrivateKey getPrivateKey(KeyStore keyStore, String pfxPassword, String alias){
		PrivateKey key = null;
		
		try {
			if ((alias == null)||(alias.length() == 0)) {
				Enumeration<?> aliasEnum = keyStore.aliases();
				if (aliasEnum.hasMoreElements()){
					alias = (String)aliasEnum.nextElement();
				}
			}

			// Unlike getKeyStore, this needs a non-null password: toCharArray on null throws
			// NullPointerException, which none of the catches handle.
			key = (PrivateKey) keyStore.getKey(alias, pfxPassword.toCharArray());
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return key;
	}
	
	public PublicKey getPublicKey(byte[] certBytes){
		Certificate certificate = getCertificate(certBytes);
		
		// If parsing failed, getCertificate returned null and this call throws
		// NullPointerException.
		return certificate.getPublicKey();
	}
	
	public PublicKey getPublicKey(KeyStore keyStore, String alias){
		Certificate certificate = getCertificate(keyStore, alias);
		
		return certificate.getPublicKey();
	}

	public byte[] encryptByPrivateKey(byte[] data, PrivateKey privateKey){
		byte[] enBytes = null;
		
		try {
			// Only the key's algorithm name, for example "RSA", is passed, so the provider's
			// default mode and padding apply.
			Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			enBytes = cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return enBytes;
	}
	
	public byte[] decryptByPrivateKey(byte[] data, PrivateKey privateKey){
		byte[] deBytes = null;
		
		try {
			Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			deBytes = cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return deBytes;
	}
	
	public byte[] encryptByPublicKey(byte[] data, PublicKey publicKey){
		byte[] bytes = null;
		
		try {
			// All failures, including a wrong key type, are caught by the final Exception catch,
			// and null is returned.
			Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			bytes = cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}
	
	public byte[] decryptByPublicKey(byte[] data, PublicKey publicKey){
		byte[] bytes = null;
		
		try {
			Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());  
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			bytes = cipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bytes;
	}
	
	public byte[] sign(byte[] data, byte[] pfxBytes, String pfxPassword){
		byte[] signResult = null;
		
		try {
			KeyStore keyStore = getKeyStore(pfxBytes, pfxPassword);
			// The cast requires an X.509 certificate; InvalidatePfxSealException from getKeyStore
			// and runtime exceptions pass through to the caller.
			X509Certificate x509Certificate = (X509Certificate)getCertificate(keyStore, null);
			PrivateKey privateKey = getPrivateKey(keyStore, pfxPassword, null);
			
			// The algorithm pairs the certificate's digest with the holder's key type, so an EC
			// key in a certificate issued with SHA256withRSA signs with SHA256withECDSA.
			Signature signature = Signature.getInstance(signatureAlgorithm(x509Certificate, privateKey.getAlgorithm()));
			signature.initSign(privateKey);
			signature.update(data);
			signResult = signature.sign();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		
		return signResult;
	}
	
	public boolean verify(byte[] data, byte[] signResult, Certificate cert){
		boolean verifyResult = false;

		try {
			// A certificate that is not X.509 throws ClassCastException, which is not caught here.
			X509Certificate x509Certificate = (X509Certificate)cert;
			PublicKey publicKey = x509Certificate.getPublicKey();
			
			Signature signature = Signature.getInstance(signatureAlgorithm(x509Certificate, publicKey.getAlgorithm()));
			signature.initVerify(publicKey);
			signature.update(data);
			verifyResult = signature.verify(signResult);
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		
		return verifyResult;
	}
	
	/**
	 * 证书签名算法中的摘要算法，加上与密钥相符的签名算法（颁发者的密钥类型可与持有者的不同）
	 */
	private static String signatureAlgorithm(X509Certificate x509Certificate, String keyAlgorithm) {
		String sigAlgName = x509Certificate.getSigAlgName();
		// The search is done on an upper-cased copy, so "SHA1withRSA" and "SHA1WITHRSA" both give
		// index 4.
		int with = sigAlgName.toUpperCase().indexOf("WITH");
		// A name without "with" is returned unchanged, whatever the key type.
		if (with < 0) {
			return sigAlgName;
		}
		// For "SHA256withRSA": key "EC" gives "SHA256withECDSA", and key "RSA" gives
		// "SHA256withRSA" again.
		return sigAlgName.substring(0, with) + "with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm);
	}

	public static boolean verifyCertificate(Certificate certificate){  
		boolean status = true;
		
    	try{  
    		X509Certificate x509Certificate = (X509Certificate)certificate;
    		// checkValidity throws for a certificate that has expired or is not yet valid; any
    		// exception counts, so a null or non-X.509 certificate also yields false.
    		x509Certificate.checkValidity(new Date());  
        }catch(Exception ce){  
            status = false;
        }
		
        return status;  
    }
	
	public void validatePfxCert(byte[] pfxCertBytes, String pfxCertPwd){
		KeyStore keyStore = getKeyStore(pfxCertBytes, pfxCertPwd);
		Certificate certificate = getCertificate(keyStore);
		boolean validResult = verifyCertificate(certificate);
		// The "certificate has expired!" message is also used for certificates that are not yet
		// valid and for a missing certificate.
		if (validResult == false){
			throw new InvalidatePfxSealException("证书已经过期！");
		}
	}
	
	public void saveCertToCer(Certificate cert, String cerFileName){
		try {
			// Writes the DER bytes from getEncoded and overwrites any existing file.
			FileOutputStream fout = new FileOutputStream(new File(cerFileName));  
			fout.write(cert.getEncoded());
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private KeyStore keyStoreInstance(boolean isReadCertByBouncyCast) throws KeyStoreException, NoSuchProviderException{
		KeyStore keyStore = null;
		
		if (isReadCertByBouncyCast){
			// Position 1 gives BouncyCastle top priority for the whole JVM, so later lookups that
			// name no provider, such as the Cipher calls above, may resolve to it. If it is
			// already installed, the call returns -1 and nothing changes.
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
			keyStore = KeyStore.getInstance("PKCS12", "BC");
		}else{
			keyStore = KeyStore.getInstance("PKCS12");
		}
		
		return keyStore;
	}
	
	private CertificateFactory certificateFactoryInstance(boolean isReadCertByBouncyCast) throws CertificateException, NoSuchProviderException{
		CertificateFactory certificateFactory = null;
		
		if (isReadCertByBouncyCast){
			// Appends the provider at the end of the list. This is enough because the factory
			// below asks for "BC" by name.
			Security.addProvider(new BouncyCastleProvider());
			certificateFactory = CertificateFactory.getInstance("X.509", "BC");
		}else{
			certificateFactory = CertificateFactory.getInstance("X.509");
		}
		
		return certificateFactory;
	}
	
}
