// Small replacement of outside code: the current user and its context, kept per thread.
package com.lc.ibps.base.web.context;

import java.util.Map;

import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * The context of the current thread, as a caller set it with {@link #setContextVo}; every getter
 * gives null while none is set.
 */
public class ContextUtil {

	private static final ThreadLocal<ContextModelVo> CONTEXT = new ThreadLocal<>();

	public static ContextModelVo getContextVo() {
		return CONTEXT.get();
	}

	/**
	 * Sets the thread's context; null removes it.
	 */
	public static void setContextVo(ContextModelVo contextVo) {
		if (contextVo == null) {
			CONTEXT.remove();
		} else {
			CONTEXT.set(contextVo);
		}
	}

	public static String getCurrentUserId() {
		ContextModelVo vo = CONTEXT.get();
		return vo == null ? null : vo.getUserId();
	}

	public static String getCurrentUserFullName() {
		ContextModelVo vo = CONTEXT.get();
		return vo == null ? null : vo.getFullname();
	}

	/**
	 * The context's access token, else the tenant token a scheduled run set on the thread.
	 */
	public static String getCurrentAccessToken() {
		ContextModelVo vo = CONTEXT.get();
		if (vo != null && vo.getAccessToken() != null) {
			return vo.getAccessToken();
		}
		return TenantContext.getTenantToken();
	}

	public static String getCurrentSystemId() {
		ContextModelVo vo = CONTEXT.get();
		return vo == null ? null : vo.getSystemId();
	}

	/**
	 * Removes the thread's context.
	 */
	public static void cleanAll() {
		CONTEXT.remove();
	}

	/**
	 * The work, to run on another thread with this thread's context and forced tenant, which are
	 * removed there (with the rest of the tenant's) when the work ends.
	 */
	public static Runnable handOver(Runnable work) {
		ContextModelVo contextVo = CONTEXT.get();
		Map<String, Object> tenant = TenantContext.getForceTenantObject();
		return () -> {
			setContextVo(contextVo);
			TenantContext.forceTenantObject(tenant);
			try {
				work.run();
			} finally {
				cleanAll();
				TenantContext.clear();
			}
		};
	}
}
