package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：[待办任务表]获取实体
 * </pre>
 */
public interface BpmTaskRepository extends IRepository<String, BpmTaskPo, BpmTask> {

	/**
	 * 获取关联任务
	 *
	 * @param relateTaskId 关联任务ID
	 * @return BpmTaskPo 任务实体
	 */
	BpmTaskPo getByRelateTask(String relateTaskId);

	/**
	 * 待签收任务
	 *
	 * @param userId 用户ID
	 * @param groupMap 用户所在的组织参与者：类型到以逗号分隔的参与者ID
	 * @return
	 */
	List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap);

	/**
	 * 待签收任务（支持分页）
	 *
	 * @param userId 用户ID
	 * @param groupMap 用户所在的组织参与者：类型到以逗号分隔的参与者ID
	 * @param page 分页信息
	 * @return
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page);
	
	/**
	 * Returns the total count for queryByUser with the same user ID, groupMap and query filter. Keep
	 * both in step so that paged pending-task totals match.
	 */
	Integer queryByUserCount(String userId, Map<String, String> groupMap, QueryFilter queryFilter);
	/**
	 * Returns the pending tasks for the user, filtered by groupMap and paged by the query filter. It
	 * is the QueryFilter variant of the Page-based queryByUser above.
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter);
	/**
	 * Returns the user's pending-task statistics per process key and node, using the same user ID,
	 * groupMap and query filter shape as queryByUser.
	 */
	List<PandingStatVO> queryPendingStat(String userId, Map<String, String> groupMap, QueryFilter queryFilter);
	
	/**
	 * 根据流程实例，节点ID，查询任务
	 *
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID
	 * @return 
	 */
	List<BpmTaskPo> findByInstAndNode(String instId, String nodeId);
	
	/**
	 * 根据流程实例，执行人，查询任务
	 *
	 * @param instId 流程实例ID
	 * @param userId 用户聚合ID
	 * @return 
	 */
	List<BpmTaskPo> findByInstUser(String instId, String userId);

	/**
	 * 根据任务ID，获取候选人
	 *
	 * @param taskId
	 * @return List<BpmIdentity> 候选人列表
	 */
	List<BpmIdentity> findIdentitysByTask(String taskId);
	
	/**
	 * 是否在候选人范围内
	 * @param taskId
	 * @param userId
	 * @return
	 */
	boolean isCandidate(String taskId, String userId);

	/**
	 * 根据流程实例，执行人，查询任务
	 *
	 * @param bpmnInstId BPMN流程实例ID
	 * @param userId 用户ID
	 * @param identities 签收人员列表
	 * @return List<BpmTaskPo> 任务实体列表
	 */
	List<BpmTaskPo> findByInstUserGroup(String bpmnInstId, String userId, List<BpmIdentity> identities);

	/**
	 * 根据主任务获取所有子任务
	 *
	 * @param taskId 任务主键
	 * @return List<BpmTaskPo> 任务实体列表
	 */
	List<BpmTaskPo> findChildsByTask(String taskId);
	
	/**
     * 根据查询参数、当前用户、是否超级管理员 获取待办任务
     * @param
     * 	      statTime 开始时间
     *        endTime 结束时间
     *        subject 任务标题
     *        bpmnDefKey 流程别名
     *        curOrg 组织机构
     *        pageIndex 页码
     *        pageSize 页大小
     * @param curUser 当前用户ID
     * @param isSuper 是否超级管理员
     * @return 
     */
	List<BpmTaskPo> query(QueryFilter queryFilter, String curUser, boolean isSuper); 

	/**
	 * 分拆字段
	 *
	 * @param list 待办任务列表
	 * @param isActRight 是否设置权限标识
	 * @param hasRightMap 是否按流程定义KEY从授权信息中取权限
	 * @param authorizeRightMap 授权信息
	 * @return List<BpmTaskPo> 待办任务实体
	 */
	List<BpmTaskPo> convertInfo(List<BpmTaskPo> list, Boolean isActRight, Boolean hasRightMap, Map<String, AuthorizeRightVo> authorizeRightMap);
	
	/**
	 * 获取所有提醒的待办任务
	 *
	 * @return List<BpmTaskPo> 任务实体列表
	 */
	List<BpmTaskPo> findReminderTask();
	
	/**
	 * 获取所有逾期的待办任务
	 *
	 * @return List<BpmTaskPo> 任务实体列表
	 */
	List<BpmTaskPo> findFwReminderTask();
	
	/**
	 * 根据流程实例id获取待办任务
	 *
	 * @param instIds 流程实例id列表
	 * @return List<BpmTaskPo> 任务实体列表
	 */
	List<BpmTaskPo> findByInst(List<String> instIds);
	
	/**
	 * 获取用于执行的任务，即主子任务，有子任务则返回子任务，如果没有子任务，则返回主任务。
	 *
	 * @param taskId 任务ID
	 * @return BpmTaskPo
	 *
	 */
	BpmTaskPo getTaskId(String taskId);

	/**
	 * 根据流程实例ID获取任务
	 *
	 * @param instId 流程实例ID
	 * @return List<BpmTaskPo> 任务实体列表
	 */
	List<BpmTaskPo> findByInstId(String instId);

	/**
	 * Returns the lock state of a task as a string, not a boolean. Callers must compare it against
	 * the expected value rather than test it for truth.
	 */
	String isLock(String taskId);

	/**
	 * Returns the task's lock state as seen by the given logged-on user. The result can differ
	 * from isLock for the same task.
	 */
	String isLockByUserId(String taskId, String logonUserId);
	
	/**
	 * 获取父任务
	 *
	 * @param taskId 任务ID
	 * @return List<BpmTaskPo> 任务实体
	 */
	List<BpmTaskPo> findByParent(String taskId);
	
	/**
     * 根据流程定义ID获取数据列表（包括已删除的数据）
     * @param defIds 流程定义ID列表
     * @return 
     */
	List<BpmTaskPo> findByDefId(List<String> defIds);
	

	/******************************我的流程（待办/按用户）begin***********************************/

	List<BpmTaskPo> queryByUser(QueryFilter queryFilter);

	/**
	 * Returns the total count for queryByUser(QueryFilter). Both must use the same filter
	 * conditions so the list and its total agree.
	 */
	Integer queryByUserCount(QueryFilter queryFilter);


	/******************************我的流程（待办/按表单）begin***********************************/
	/**
	 * 按表单查询待办
	 *
	 * @param queryFilter 包含流程ID，任务KEY，状态，创建，当前处理人，消息类型，流程状态，字段列表，范围查询
	 * @return
	 */
	List<BpmTaskPo> queryByUserForFm(QueryFilter queryFilter);

	/**
	 * Returns the total count for queryByUserForFm, using the same query filter.
	 */
	Integer queryByUserCountForFm(QueryFilter queryFilter);

	/**
	 * Returns the form-based pending counts as a map rather than a single number, built from the
	 * same query filter as queryByUserForFm.
	 */
	Map<String, Object> queryByUserCountForFmOfAll(QueryFilter queryFilter);
	
	/******************************我的流程（待办/按表单）end***********************************/
	
	/******************************我的流程（待办/按用户组）begin***********************************/
	List<BpmTaskPo> queryByGroup(QueryFilter queryFilter);

	/**
	 * Returns the total count for queryByGroup. Keep its conditions in step with that list query.
	 */
	Integer queryByGroupCount(QueryFilter queryFilter);
	/******************************我的流程（待办/按用户组）end***********************************/
	
	/******************************我的流程（待办/转办）begin***********************************/

	List<BpmTaskPo> queryByShift(QueryFilter queryFilter);

	/**
	 * Returns the total count for queryByShift. Keep its conditions in step with that list query.
	 */
	Integer queryByShiftCount(QueryFilter queryFilter);
	
	/******************************我的流程（待办/转办）end***********************************/

	/**
	 * 根据流程定义ID、节点ID 获取任务列表
	 * @param defId 流程定义ID
	 * @param nodeIds 节点ID列表
	 * @return 任务列表
	 */
	List<BpmTaskPo> findByDefIdAndNodes(String defId, List<String> nodeIds);

	/**
	 * 根据流程KEY获取代办数据
	 * @param defKeys
	 * @return
	 */
	List<BpmTaskPo> findByDefKey(List<String> defKeys);

	/**
	 * Returns tasks matched by a list of business IDs. Despite its name, the method returns task
	 * entities rather than bare IDs.
	 */
	List<BpmTaskPo> findIdsByBizIds(List<String> ids);

	/**
	 * 查询最新的待办
	 */
	public void loadTaskLatest();

	/**
	 * 查询无人签收表单待办
	 * @param queryFilter
	 * @return
	 */
	List<BpmTaskPo> queryByNoUserForFm(QueryFilter queryFilter);

	/**
	 * 最新待办的键前缀
	 */
	String KEY_LATEST = "latest.";
}
