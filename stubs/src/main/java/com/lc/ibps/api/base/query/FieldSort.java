// Small replacement of outside code: one sort of a query.
package com.lc.ibps.api.base.query;

public interface FieldSort {

	/** The sorted column. */
	String getField();

	/** "ASC" or "DESC". */
	String getDirection();
}
