/*
 * Tests ClientSignShell's two-step client signing. signAndGetPdfHash writes a prepared temporary
 * file and returns HASH and SIGNPOS, clientSign builds a detached CMS over HASH, and mergeSign
 * writes it into the reserved /Contents. The first test merges and verifies, then re-signs the
 * signed output and merges it into a file in another directory, expecting two signatures. The
 * second test checks that bad inputs are refused and leave no output, and that the hash map is
 * empty when no seal is added.
 */
package com.dratetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.pdfsign.StaticParam;
import com.dratetro.pdfsign.util.CommonUtil;
import com.dratetro.pdfsign.util.PFXUtil;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Signature;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientSignShellTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The client: a detached PKCS#7 over HASH with its own PFX. */
	private static byte[] clientSign(String hashHex) throws Exception {
		PFXUtil pfx = new PFXUtil(new ByteArrayInputStream(TestFiles.pfx("Client", 365)), TestFiles.PFX_PASSWORD);
		byte[] hash = CommonUtil.hexStringToBytes(hashHex);
		PdfPKCS7 pkcs7 = new PdfPKCS7(null, pfx.getCertChain(), "SHA-256", null, new BouncyCastleDigest(), false);
		byte[] attributes = pkcs7.getAuthenticatedAttributeBytes(hash, null, null, MakeSignature.CryptoStandard.CMS);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(pfx.getPrivateKey());
		signature.update(attributes);
		pkcs7.setExternalDigest(signature.sign(), null, "RSA");
		return pkcs7.getEncodedPKCS7(hash, null, null, null, MakeSignature.CryptoStandard.CMS);
	}

	/**
	 * Prepares a one-page PDF containing KEYWORD, optionally places the seal at that keyword, and
	 * closes the shell once the hash is taken.
	 */
	private Map<String, String> hashOf(File temp, boolean withSeal) throws Exception {
		ClientSignShell shell = new ClientSignShell();
		shell.init(TestFiles.pdf(tmp.getRoot(), "one KEYWORD").getPath(), temp.getPath(), true);
		if (withSeal) {
			shell.addSeal(TestFiles.sealPng(), "KEYWORD", 1.0F);
		}
		Map<String, String> result = shell.signAndGetPdfHash();
		shell.close();
		return result;
	}

	@Test
	public void clientSignatureIsMergedAndVerifies() throws Exception {
		File temp = new File(tmp.getRoot(), "temp.pdf");
		File signed = new File(tmp.getRoot(), "signed.pdf");
		Map<String, String> toSign = hashOf(temp, true);
		ClientSignShell shell = new ClientSignShell();
		assertTrue(shell.mergeSign(temp.getPath(), signed.getPath(), clientSign(toSign.get(StaticParam.HASH)), toSign.get(StaticParam.SIGNPOS)));
		assertTrue(shell.verifySign(signed.getPath()));

		// a second client signature over the signed file, merged onto another file system where there is one
		File temp2 = new File(tmp.getRoot(), "temp2.pdf");
		// The second output goes on a different file system when /dev/shm exists, or else the
		// temporary folder. The nanoTime name keeps it unique, and the finally block deletes it
		// because it may lie outside the TemporaryFolder.
		File other = new File("/dev/shm").isDirectory() ? new File("/dev/shm") : tmp.getRoot();
		File signed2 = new File(other, "signed2-" + System.nanoTime() + ".pdf");
		shell = new ClientSignShell();
		shell.init(signed.getPath(), temp2.getPath(), true);
		shell.addSeal(TestFiles.sealPng(), "KEYWORD", 1.0F);
		toSign = shell.signAndGetPdfHash();
		shell.close();
		try {
			assertTrue(shell.mergeSign(temp2.getPath(), signed2.getPath(), clientSign(toSign.get(StaticParam.HASH)), toSign.get(StaticParam.SIGNPOS)));
			assertTrue(shell.verifySign(signed2.getPath()));
			// A count of two shows the first client signature survived the second incremental
			// signature.
			assertEquals(2, shell.getSignCount(signed2.getPath()));
		} finally {
			signed2.delete();
		}
	}

	@Test
	public void mergeRefusesMissingInputs() throws Exception {
		File temp = new File(tmp.getRoot(), "temp.pdf");
		File signed = new File(tmp.getRoot(), "signed.pdf");
		Map<String, String> toSign = hashOf(temp, true);
		byte[] signData = clientSign(toSign.get(StaticParam.HASH));
		ClientSignShell shell = new ClientSignShell();
		// Empty signature data, a missing temporary file, and a position of "0" that is not the
		// reserved offset must each return false without writing the output.
		assertFalse(shell.mergeSign(temp.getPath(), signed.getPath(), new byte[0], toSign.get(StaticParam.SIGNPOS)));
		assertFalse(shell.mergeSign(new File(tmp.getRoot(), "none.pdf").getPath(), signed.getPath(), signData, toSign.get(StaticParam.SIGNPOS)));
		assertFalse(shell.mergeSign(temp.getPath(), signed.getPath(), signData, "0"));
		assertFalse(signed.exists());
		// Without a seal nothing is prepared, so the returned map is expected to be empty.
		assertTrue(hashOf(new File(tmp.getRoot(), "temp2.pdf"), false).isEmpty());
	}
}
