// Small replacement of outside code: the tenant of the current thread.
package com.lc.ibps.base.saas.context;

import java.util.Map;

import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;

/**
 * The tenant a thread works for: a tenant forced on it (a scheduled run going through the
 * tenants), else the tenant of the thread's user context. Beside it the thread keeps the tenant's
 * access token and data-source alias.
 */
public class TenantContext {

	private static final ThreadLocal<Map<String, Object>> FORCE_TENANT = new ThreadLocal<>();
	private static final ThreadLocal<String> TENANT_TOKEN = new ThreadLocal<>();
	private static final ThreadLocal<String> TENANT_DS_ALIAS = new ThreadLocal<>();

	/**
	 * The current thread's tenant id, null outside a tenant.
	 */
	public static String getCurrentTenantId() {
		Map<String, Object> tenant = FORCE_TENANT.get();
		if (tenant != null) {
			Object id = tenant.get("id");
			return id == null ? null : id.toString();
		}
		ContextModelVo vo = ContextUtil.getContextVo();
		return vo == null ? null : vo.getTenantId();
	}

	/**
	 * Makes the given tenant (a row of the tenant table, with its "id") the thread's tenant; null
	 * forces none.
	 */
	public static void forceTenantObject(Map<String, Object> tenant) {
		if (tenant == null) {
			FORCE_TENANT.remove();
		} else {
			FORCE_TENANT.set(tenant);
		}
	}

	public static Map<String, Object> getForceTenantObject() {
		return FORCE_TENANT.get();
	}

	public static void clearForceTenantObject() {
		FORCE_TENANT.remove();
	}

	public static String getTenantToken() {
		return TENANT_TOKEN.get();
	}

	public static void setTenantToken(String token) {
		TENANT_TOKEN.set(token);
	}

	public static void clearTenantToken() {
		TENANT_TOKEN.remove();
	}

	public static String getTenantDsAlias() {
		return TENANT_DS_ALIAS.get();
	}

	public static void setTenantDsAlias(String dsAlias) {
		TENANT_DS_ALIAS.set(dsAlias);
	}

	/**
	 * Removes the forced tenant, the token and the data-source alias of the thread.
	 */
	public static void clear() {
		FORCE_TENANT.remove();
		TENANT_TOKEN.remove();
		TENANT_DS_ALIAS.remove();
	}
}
