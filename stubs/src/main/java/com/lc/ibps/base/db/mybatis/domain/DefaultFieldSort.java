// Small replacement of outside code: a sort on one column, ascending unless given.
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.query.FieldSort;

public class DefaultFieldSort implements FieldSort {

	private final String field;
	private final String direction;

	public DefaultFieldSort(String field) {
		this(field, "ASC");
	}

	public DefaultFieldSort(String field, String direction) {
		this.field = field;
		this.direction = direction;
	}

	@Override
	public String getField() {
		return field;
	}

	@Override
	public String getDirection() {
		return direction;
	}
}
