// Small replacement of outside code: the conditions, parameters, sorts and page of a query.
package com.lc.ibps.api.base.query;

import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.page.Page;

public interface QueryFilter {

	/**
	 * Adds a condition on a column; the real value is also given to the statement under the
	 * name.
	 */
	void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op);

	void addParamsFilter(String key, Object value);

	void addParamsFilter(Map<String, Object> params);

	/**
	 * The statement's parameters: those added, each condition's real value under its name,
	 * "whereConditions" (each with column, op and value), "fieldLogic" ("AND" or "OR") and
	 * "orderBy" (each with field and direction).
	 */
	Map<String, Object> getParams();

	Page getPage();

	void setPage(Page page);

	List<FieldSort> getFieldSortList();

	void setFieldSortList(List<FieldSort> fieldSortList);

	String getFieldLogic();

	void setFieldLogic(String fieldLogic);
}
