// Small replacement of outside code: an error for an operation the user may not do.
package com.lc.ibps.base.core.exception;

public class PermissionException extends BaseException {

	private static final long serialVersionUID = 1L;

	public PermissionException(String message) {
		super(message);
	}
}
