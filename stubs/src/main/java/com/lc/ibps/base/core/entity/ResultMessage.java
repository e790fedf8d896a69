// Small replacement of outside code: the result of an operation, as shown to the user.
package com.lc.ibps.base.core.entity;

import java.io.Serializable;

/**
 * The outcome of an operation, as handed back to the web layer.
 */
public class ResultMessage implements Serializable {

	private static final long serialVersionUID = 1L;
}
