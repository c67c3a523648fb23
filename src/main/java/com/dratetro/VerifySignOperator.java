/*
 * Checks the signatures of the PDF whose path is the single argument, using the shell's
 * verifySign.
 */
package com.dratetro;

class VerifySignOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		String pdfPath = args[0];
		return pfxSignShell.verifySign(pdfPath);
	}

	@Override
	protected boolean validateArgsType() {
		return true;
	}

	@Override
	protected int getArgsLength() {
		return 1;
	}

}
