/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.dratetro.pdfsign.exceptions;

/**
 * 软印章（PFX证书）无效：密码错误、文件损坏或证书过期
 */
public class InvalidatePfxSealException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidatePfxSealException(String message) {
		super(message);
	}
}
