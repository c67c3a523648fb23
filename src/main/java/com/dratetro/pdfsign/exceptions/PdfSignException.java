/*
 * An IOException subtype that carries only a message, for failures during signing.
 */
package com.dratetro.pdfsign.exceptions;

import java.io.IOException;

/**
 * 签章过程中的异常
 */
public class PdfSignException extends IOException {
	private static final long serialVersionUID = 1L;

	public PdfSignException(String message) {
		super(message);
	}
}
