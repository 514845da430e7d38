package com.evravan.base.exception;

/**
 * Checked error of the base layer.
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = -3386180717164218474L;

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
