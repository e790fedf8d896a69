// Small replacement of outside code: an error whose message is shown as it is, not translated.
package com.lc.ibps.base.core.exception;

public class NotRequiredI18nException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotRequiredI18nException(int state, String message) {
		super(state, message);
	}
}
