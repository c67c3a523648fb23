/*
 * Unchecked exception carrying only a message, with no cause.
 */
package com.dratetro.pdfsign.exceptions;

/**
 * 签章过程中的异常
 */
public class PdfSignException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PdfSignException(String message) {
		super(message);
	}
}
