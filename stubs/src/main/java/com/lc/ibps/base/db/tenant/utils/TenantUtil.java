// Small replacement of outside code: whether tenants are on, and where a tenant's data lives.
package com.lc.ibps.base.db.tenant.utils;

import java.util.Map;

import com.lc.ibps.base.core.util.AppUtil;

public class TenantUtil {

	/**
	 * Tenants are on when the property tenant.enabled is true (off by default).
	 */
	public static boolean isTenantEnabled() {
		return AppUtil.getProperty("tenant.enabled", Boolean.class, false);
	}

	/**
	 * The provider of the tenants' data sources, from the property tenant.provider-id.
	 */
	public static String getProviderId() {
		return AppUtil.getProperty("tenant.provider-id", "default");
	}

	public static class TenantSchemaUtil {

		/**
		 * The data-source alias of a tenant, as its row in the tenant table gives it; null for
		 * an unknown tenant or one without an alias of its own (it then uses the main data
		 * source). This build has the one provider, so every provider sees the same alias.
		 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			Map<String, Object> tenant = TenantQueryUtil.get(tenantId);
			return tenant == null ? null : (String) tenant.get("dsAlias");
		}
	}
}
