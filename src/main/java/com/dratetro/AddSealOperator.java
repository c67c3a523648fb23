/*
 * Parses x and y as floats and the page as an int, passes them to addSeal, and reports true only
 * when it returns the string "0".
 */
package com.dratetro;

class AddSealOperator extends SignOperator{

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		float xPos = Float.valueOf(this.args[0]);
		float yPos = Float.valueOf(this.args[1]);
		int page = Integer.valueOf(this.args[2]);
		return "0".equals(pfxSignShell.addSeal(xPos, yPos, page));
	}

	@Override
	protected boolean validateArgsType() {
		return true;
	}

	@Override
	protected int getArgsLength() {
		return 3;
	}

}
