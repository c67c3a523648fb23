package com.dratetro;

class AddSealByKeyOperator extends SignOperator{

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		return false;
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
