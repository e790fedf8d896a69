// Small replacement of outside code: an error with a state code.
package com.lc.ibps.base.core.exception;

public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int state;
	private final Object[] args;

	public BaseException(String message) {
		this(0, message);
	}

	public BaseException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.state = 0;
		this.args = new Object[0];
	}

	public BaseException(int state, String message, Object... args) {
		super(message);
		this.state = state;
		this.args = args;
	}

	public BaseException(int state, String message, Throwable cause) {
		super(message, cause);
		this.state = state;
		this.args = new Object[0];
	}

	public int getState() {
		return state;
	}

	public Object[] getArgs() {
		return args;
	}
}
