// Small replacement of outside code: creating and finishing handler validations.
package com.lc.ibps.base.framework.validation.handler;

import java.util.concurrent.TimeUnit;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

public class HandlerValidationUtil {

	/**
	 * A validator that lets the values it validates be worked on by one handler at a time: a
	 * value another handler holds gives an error. The values stay held until
	 * {@link #processAfterInvoke(IHandlerValidator)}, or for at most timeout units when both are
	 * given.
	 *
	 * @param handlerKey what the handler works on, named in the errors
	 * @param category the kind of handler; values are unique within it
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator2(String handlerKey, String category, Long timeout, TimeUnit unit) {
		Long holdMillis = timeout == null || unit == null ? null : unit.toMillis(timeout);
		UniqueHandlerValidation validation = new UniqueHandlerValidation(category, holdMillis);
		return new IHandlerValidator<UniqueHandlerValidation>() {
			@Override
			public HandlerValidationErrors validate(String[] values) {
				HandlerValidationErrors errors = new HandlerValidationErrors();
				for (String value : values) {
					if (!validation.take(value)) {
						errors.addError(handlerKey + ": " + value + " is being handled");
					}
				}
				return errors;
			}

			@Override
			public UniqueHandlerValidation getValidation() {
				return validation;
			}
		};
	}

	/**
	 * Releases what the validator holds; a null validator does nothing.
	 */
	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		if (validator != null && validator.getValidation() instanceof UniqueHandlerValidation) {
			((UniqueHandlerValidation) validator.getValidation()).release();
		}
	}
}
