/*
 * Parses three integers as x, y and page, clamps the page to the document's page count (page 9 on
 * a 5-page file becomes 5), then adds the multi-page seal.
 */
package com.dratetro;

class AddMuPageSealOperator extends SignOperator{

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		int xPos = Integer.valueOf(this.args[0]);
		int yPos = Integer.valueOf(this.args[1]);
		int page = Integer.valueOf(this.args[2]);
		int pageCount = pfxSignShell.getPageCount();
		if(pageCount < page) {
			page = pageCount;
		}
		return pfxSignShell.addMuPageSeal(xPos, yPos, page);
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
