package com.lc.ibps.bpmn.service;

/**
 * 常用语服务。
 */
public interface BpmCommonStatmentService {

	/**
	 * 记录一次审批意见的使用：用户在同一操作下用过的相同意见次数加一，首次使用时新增为常用语。
	 *
	 * @param content 意见内容，为空时不记录
	 * @param userId 用户ID
	 * @param actionName 操作名称
	 */
	void updateTimes(String content, String userId, String actionName);
}
