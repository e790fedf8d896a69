/*
 * Serializable holder linking one receiver, through notifyId, to a notification, with a String
 * read flag.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程通知的接收人
 * </pre>
 */
public class BpmOperNotifyRecerPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String notifyId;
	private String receiverId;
	private String isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getIsRead() {
		return isRead;
	}

	/**
	 * A String rather than a boolean, so any text is accepted and an unset flag is null, not
	 * false.
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
