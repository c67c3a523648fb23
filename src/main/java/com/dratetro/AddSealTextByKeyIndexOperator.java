/*
 * Sign operator that takes five string arguments: seal text, keyword, occurrence index, left
 * offset and up offset. It sets left-center locating and both offsets on the shell, then adds the
 * text at that keyword occurrence.
 */
package com.dratetro;

import com.dratetro.pdfsign.StaticParam;

class AddSealTextByKeyIndexOperator extends SignOperator{

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		String text = this.args[0];
		String keyWord = this.args[1];
		// Integer.valueOf throws NumberFormatException on a non-numeric index or offset, so the
		// shell is left unchanged.
		int index = Integer.valueOf(this.args[2]);
		int leftOffSet = Integer.valueOf(this.args[3]);
		int upOffSet = Integer.valueOf(this.args[4]);
		pfxSignShell.setLocateMode(StaticParam.LOCATE_MODE_LEFT_CENTER);
		pfxSignShell.setLeftOffset(leftOffSet);
		pfxSignShell.setUpOffset(upOffSet);
		return pfxSignShell.addSealText(text, keyWord,index);
	}

	@Override
	protected boolean validateArgsType() {
		return true;
	}

	@Override
	protected int getArgsLength() {
		return 5;
	}

}
