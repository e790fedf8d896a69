// Small replacement of outside code: the current user, as a bean.
package com.lc.ibps.api.base.context;

import org.springframework.stereotype.Component;

import com.lc.ibps.base.web.context.ContextUtil;

@Component
public class CurrentContext {

	/**
	 * The id of the user of this thread's context, null when none is set.
	 */
	public String getCurrentUserId() {
		return ContextUtil.getCurrentUserId();
	}
}
