/*
 * Thin wrapper that forwards PDF signature merging to the static SealControl.mergeSign and hash
 * retrieval to the sealControl instance inherited from SignShell.
 */
package com.dratetro;

import com.dratetro.pdfsign.SealControl;

import java.util.Map;

public class ClientSignShell extends SignShell{

	public boolean mergeSign(String pdfPath,String signedPdfPath,byte[] signData,String signPos) {
		return SealControl.mergeSign(pdfPath, signedPdfPath, signData, signPos);
	}
	
	public Map<String, String> signAndGetPdfHash() {
		return this.sealControl.signAndGetPdfHash();
	}
	
}
