// Small replacement of outside code: reading the cause of an error.
package com.lc.ibps.base.core.util;

public class ExceptionUtil {

	/**
	 * The message of the innermost cause of the error, or its class name when it has no
	 * message.
	 */
	public static String analysisCause(Exception e) {
		Throwable cause = e;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		String message = cause.getMessage();
		return message == null || message.isBlank() ? cause.getClass().getName() : message;
	}
}
