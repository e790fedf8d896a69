package com.lc.ibps.bpmn.repository;

import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：[流程授权]获取实体
 * </pre>
 */
public interface BpmAuthRepository {

	/**
	 * 用户被授权的流程。
	 * @param userId 用户ID
	 * @param rightType 授权类型：task（处理任务）或 instance（查看实例）
	 * @param isRight 是否同时返回每个流程的授权
	 * @param isAll 是否取所有授权类型的授权（否则只取 rightType 的）
	 * @return authIds：以逗号分隔的流程定义key；authRightMap（isRight 时）：流程定义key到其授权（AuthorizeRightVo）
	 */
	Map<String, Object> getActRightByUserId(String userId, String rightType, boolean isRight, boolean isAll);
}
