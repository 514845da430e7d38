package com.evravan.appplatform.exception;

/**
 * Technical error, naming the class and method where it was raised.
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 2395862297146734216L;

	public AppException(String className, String methodName, String message, Throwable cause) {
		super(className + "." + methodName + " : " + message, cause);
	}
}
