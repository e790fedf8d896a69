// Small replacement of outside code: a check run before a handler does its work.
package com.lc.ibps.base.framework.validation.handler;

/**
 * @param <T> the validation the validator runs
 */
public interface IHandlerValidator<T> {

	/**
	 * Checks the values; the errors found, empty when the handler may go on.
	 */
	HandlerValidationErrors validate(String[] values);

	T getValidation();
}
