// Small replacement of outside code: the query filter turned into a statement's parameters.
package com.lc.ibps.base.db.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;

public class DefaultQueryFilter implements QueryFilter {

	private final List<Map<String, Object>> conditions = new ArrayList<>();
	private final Map<String, Object> params = new LinkedHashMap<>();
	private Page page = new Page();
	private List<FieldSort> fieldSortList = new ArrayList<>();
	private String fieldLogic = "AND";

	/**
	 * A column name as the code writes it ("TASK_ID_", "status_") in the schema's form
	 * ("task_id").
	 */
	private static String column(String name) {
		String col = name.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
		return col.endsWith("_") ? col.substring(0, col.length() - 1) : col;
	}

	@Override
	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		Map<String, Object> condition = new HashMap<>();
		condition.put("column", column(name));
		condition.put("op", op.op());
		condition.put("value", realValue instanceof Object[] ? Arrays.asList((Object[]) realValue) : realValue);
		conditions.add(condition);
		params.put(name, realValue);
	}

	@Override
	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public void addParamsFilter(Map<String, Object> params) {
		if (params != null) {
			this.params.putAll(params);
		}
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> all = new HashMap<>(params);
		all.put("whereConditions", conditions);
		all.put("fieldLogic", fieldLogic);
		List<Map<String, Object>> orderBy = new ArrayList<>();
		for (FieldSort sort : fieldSortList) {
			Map<String, Object> o = new HashMap<>();
			o.put("field", column(sort.getField()));
			o.put("direction", "DESC".equalsIgnoreCase(sort.getDirection()) ? "DESC" : "ASC");
			orderBy.add(o);
		}
		all.put("orderBy", orderBy);
		return all;
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public List<FieldSort> getFieldSortList() {
		return fieldSortList;
	}

	@Override
	public void setFieldSortList(List<FieldSort> fieldSortList) {
		this.fieldSortList = fieldSortList == null ? new ArrayList<>() : fieldSortList;
	}

	@Override
	public String getFieldLogic() {
		return fieldLogic;
	}

	@Override
	public void setFieldLogic(String fieldLogic) {
		this.fieldLogic = "OR".equalsIgnoreCase(fieldLogic) ? "OR" : "AND";
	}
}
