// Small replacement of outside code: the tenant of the current thread.
package com.lc.ibps.base.saas.context;

public class TenantContext {

	private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();

	/**
	 * The current thread's tenant id, null outside a tenant.
	 */
	public static String getCurrentTenantId() {
		return TENANT_ID.get();
	}

	public static void clear() {
		TENANT_ID.remove();
	}
}
