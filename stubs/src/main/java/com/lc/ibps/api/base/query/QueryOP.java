// Small replacement of outside code: the comparison of a filter condition.
package com.lc.ibps.api.base.query;

public enum QueryOP {
	EQUAL("="), NOT_EQUAL("<>"), IN("in");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	/** The SQL operator. */
	public String op() {
		return op;
	}
}
