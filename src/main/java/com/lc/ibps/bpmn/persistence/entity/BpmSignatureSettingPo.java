/*
 * Serializable holder of three Strings, id, attachmentId and tenantId, each read and written
 * directly with no checks, so unset fields are null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：签名印章设置，主键为人员ID
 * </pre>
 */
public class BpmSignatureSettingPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String attachmentId;
	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	/**
	 * Keeps only an identifier; no attachment data is loaded or held here.
	 */
	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
