/*
 * Maps an operation name to a new SignOperator subclass instance and gives it the name and raw
 * arguments; the arguments are not checked here but later, in doOperator.
 */
package com.dratetro;

class SignOperatorFactory {
	public static SignOperator createSignOperator(String name, String[] args) {
		SignOperator signOperator = null;
		if ("addSealByPos".equals(name)) {
			signOperator = new AddSealOperator();

		}else if ("addSealByKey".equals(name)) {
			signOperator = new AddSealByKeyOperator();

		}else if ("addSealByKeyIndex".equals(name)) {
			signOperator = new AddSealByKeyIndexOperator();

		}else if ("addSealTextByKey".equals(name)) {
			signOperator = new AddSealTextByKeyOperator();

		}else if ("addSealTextByKeyIndex".equals(name)) {
			signOperator = new AddSealTextByKeyIndexOperator();

		}else if ("addMuPageSeal".equals(name)) {
			signOperator = new AddMuPageSealOperator();

		}else if ("verifySign".equals(name)) {
			signOperator = new VerifySignOperator();
		}else {
			// Matching is exact and case-sensitive, so a null or unrecognised name, such as
			// "verifysign", ends here.
			throw new IllegalArgumentException("未知的操作：" + name);
		}
		signOperator.setArgs(args);
		signOperator.setName(name);
		return signOperator;
	}
}
