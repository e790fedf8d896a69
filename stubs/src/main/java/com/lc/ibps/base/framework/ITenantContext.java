// Small replacement of outside code: the current tenant as a bean.
package com.lc.ibps.base.framework;

import com.lc.ibps.base.saas.context.TenantContext;

import org.springframework.stereotype.Component;

/**
 * 当前租户
 */
public interface ITenantContext {

	/**
	 * 当前线程的租户ID，不在租户中时为 null
	 */
	String getCurrentTenantId();

	/**
	 * 取 TenantContext 中当前线程的租户
	 */
	@Component("tenantContext")
	class ThreadTenantContext implements ITenantContext {

		@Override
		public String getCurrentTenantId() {
			return TenantContext.getCurrentTenantId();
		}
	}
}
