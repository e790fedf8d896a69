// Small replacement of outside code: the result of a call to another service.
package com.lc.ibps.cloud.entity;

import java.io.Serializable;

/**
 * A state (200 for success), the cause of a failure and the data returned.
 */
public class APIResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 200;

	private int state = SUCCESS;
	private String cause;
	private T data;

	public APIResult() {
	}

	/**
	 * A successful result with the data.
	 */
	public APIResult(T data) {
		this.data = data;
	}

	/**
	 * A failed result with the state and cause.
	 */
	public APIResult(int state, String cause) {
		this.state = state;
		this.cause = cause;
	}

	public boolean isSuccess() {
		return state == SUCCESS;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public int getState() {
		return state;
	}

	public String getCause() {
		return cause;
	}

	public T getData() {
		return data;
	}
}
