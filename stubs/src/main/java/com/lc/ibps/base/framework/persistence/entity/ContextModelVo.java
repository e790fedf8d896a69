// Small replacement of outside code: the request context of the current user, handed between threads.
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * The current user (id and full name), the access token, the system and the tenant of a
 * request. A caller sets it on its thread through ContextUtil.setContextVo, and a worker thread
 * takes it over the same way.
 */
public class ContextModelVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String fullname;
	private String accessToken;
	private String systemId;
	private String tenantId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
