/*
 * Sets the shell's left offset from the third argument, then calls addSeal with the keyword and
 * parsed index; it succeeds only when that call returns the string "0".
 */
package com.dratetro;

class AddSealByKeyIndexOperator extends SignOperator{

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		String keyWord = this.args[0];
		int index = Integer.valueOf(this.args[1]);
		int leftOffSet = Integer.valueOf(this.args[2]);
		pfxSignShell.setLeftOffset(leftOffSet);
		return "0".equals(pfxSignShell.addSeal(keyWord, index));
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
