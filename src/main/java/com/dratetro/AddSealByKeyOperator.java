/*
 * Sets the shell's left offset from the second argument, then calls addSeal with the keyword; it
 * reports true only when that call returns the string "0".
 */
package com.dratetro;

class AddSealByKeyOperator extends SignOperator{

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		String keyWord = this.args[0];
		int leftOffSet = Integer.valueOf(this.args[1]);
		pfxSignShell.setLeftOffset(leftOffSet);
		return "0".equals(pfxSignShell.addSeal(keyWord));
	}

	@Override
	protected boolean validateArgsType() {
		return true;
	}

	@Override
	protected int getArgsLength() {
		return 2;
	}

}
