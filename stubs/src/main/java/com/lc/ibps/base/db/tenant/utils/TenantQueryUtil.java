// Small replacement of outside code: the tenants, read from the tenant table.
package com.lc.ibps.base.db.tenant.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * Rows of saas_tenant (id, name, status, ds_alias) as maps with the keys id, name, status and
 * dsAlias.
 */
public class TenantQueryUtil {

	private static final RowMapper<Map<String, Object>> ROW = (rs, i) -> {
		Map<String, Object> tenant = new LinkedHashMap<>();
		tenant.put("id", rs.getString("id"));
		tenant.put("name", rs.getString("name"));
		tenant.put("status", rs.getString("status"));
		tenant.put("dsAlias", rs.getString("ds_alias"));
		return tenant;
	};

	/**
	 * The tenants whose status is "passed" (approved), ordered by id; a list the caller may add to.
	 */
	@SuppressWarnings("rawtypes")
	public static List<Map> findAllPassed4Bpm() {
		List<Map<String, Object>> rows = jdbc().query("select id, name, status, ds_alias from saas_tenant where status = ? order by id", ROW, "passed");
		return new ArrayList<>(rows);
	}

	/**
	 * The tenant of the id, null when there is none.
	 */
	public static Map<String, Object> get(String tenantId) {
		List<Map<String, Object>> rows = jdbc().query("select id, name, status, ds_alias from saas_tenant where id = ?", ROW, tenantId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static JdbcTemplate jdbc() {
		return AppUtil.getBean(JdbcTemplate.class);
	}
}
