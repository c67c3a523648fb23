package com.dratetro;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Base for named operations run on a PfxSignShell; subclasses declare how many string arguments
 * they take, how to check those arguments, and what to do with them.
 */
abstract class SignOperator {

	protected static Logger logger = Logger.getLogger(SignOperator.class);
	
	protected String  name;
	protected String[] args;
	protected abstract boolean operator(PfxSignShell pfxSignShell);
	/**
	 * 验证operator方法中的参数是否都是其需要的类型
	 * @return
	 */
	protected abstract boolean validateArgsType();
	/**
	 * 返回需要的参数个数
	 * @return
	 */
	protected abstract int getArgsLength();
	
	/**
	 * args must be non-null, since both the log line and the length check read it. For example, if
	 * one argument is expected and two are given, the method logs expected [1], actual [2] and
	 * returns false without calling operator.
	 */
	public boolean doOperator(PfxSignShell pfxSignShell) {
		logger.info(String.format("操作名称：[%s]，参数：[%s]", name, Arrays.asList(args).toString()));
		if (getArgsLength()!=args.length) {
			logger.info(String.format("验证失败：期望[%d]，实际[%d]", getArgsLength(), args.length));
			return false;
		}
		if (!validateArgsType()) {
			logger.info("验证参数类型失败：");
			return false;
		}
		return operator(pfxSignShell);
	}
	
	public void setArgs(String[] args) {
		this.args = args;
	}

	public void setName(String name) {
		this.name = name;
	}
}
