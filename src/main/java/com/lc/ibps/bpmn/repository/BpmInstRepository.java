package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：[运行中流程实例表]获取实体
 * </pre>
 */
public interface BpmInstRepository extends IRepository<String, BpmInstPo, BpmInst> {

	/**
	 * 创建业务实体中的规则元素
	 *
	 * @param procDefine 流程定义
	 * @param procInstCmd 流程实例请求信息
	 * @param bpmInst 流程实例
	 * @return Map<String, String>
	 */
	Map<String, String> createRuleValue(IBpmProcDefine<IBpmProcExtendDefine> procDefine,
			ProcInstCmd procInstCmd, BpmInstPo bpmInst);
	
	/**
	 * 流程标题生成
	 *
	 * @param procDefine 流程定义
	 * @param procInstCmd 流程实例请求信息
	 * @param bpmInst 流程实例
	 * @return String
	 */
	String getSubject(IBpmProcDefine<IBpmProcExtendDefine> procDefine, ProcInstCmd procInstCmd, BpmInstPo bpmInst);

	/**
	 * 获取单个流程流例数据（用于流程变量的获取）
	 * @param bpmnInstId 引擎流程实例ID
	 * @return
	 */
	BpmInstPo getByInstId(String bpmnInstId);
	
	/**
     * 根据ID，获取流程实例信息
     * @param id 主键ID
     * @return 
     */
	BpmInstPo getBpmInstById(String id);
	
	/**
     * 根据主键ID，获取历史流程实例对象
     * @param id 主键ID
     * @return 
     */
	BpmInstPo getHistoryById(String id);
	
	/**
     * 根据流程实例ID，获取历史流程实例对象
     * @param instId 流程实例ID
     * @return 
     */
	BpmInstPo getHistoryByInstId(String instId);
	
	/**
     * 根据userId获取流程信息
     * @param userId userId
     * @return 
     */
	List<BpmInstPo> findByUserId(String userId);
	
	/**
	 * 根据userId获取流程信息（分页）
	 * @param userId userId
	 * @param page 分页信息
	 * @return
	 */
	List<BpmInstPo> queryByUserId(String userId, Page page);

	/**
	 * 根据userId获取流程信息（修改该方法的时候记得同步修改queryHandledCount）
	 * @param userId userId
	 * @param queryFilter 查询参数
	 * @return
	 */
	List<BpmInstPo> queryByUserId(String userId, QueryFilter queryFilter);


	/**
     * 根据userId和groupIds获取流程信息
     * @param userId 用户ID
     * @param groupIds 组ID
     * @return 
     */
	List<BpmInstPo> findByUserIdGroupList(String userId, List<String> groupIds);
	
	/**
	 * 根据userId和groupIds获取流程信息（分页）
	 * @param userId 用户Id
	 * @param groupIds 组Id列表
	 * @param page 分页信息
	 * @return
	 */
	List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupIds, Page page);

	/**
	 * 根据userId和groupIds获取流程信息
	 * @param userId userId
	 * @param groupIds groupIds
	 * @param queryFilter
	 * @return
	 */
	List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupIds, QueryFilter queryFilter);

	/**
     * 根据参与人获取流程信息
     * @param userId 参与人ID
     * @return 
     */
	List<BpmInstPo> findByAttendUserId(String userId);
	
	/**
	 * 根据参与人获取流程信息（分页）
	 * @param userId userId
	 * @param page 分页信息
	 * @return
	 */
	List<BpmInstPo> queryByAttendUserId(String userId, Page page);
	/**
	 * 根据参与人获取流程信息
	 * @param userId userId
	 * @param queryFilter
	 * @return
	 */
	List<BpmInstPo> queryByAttendUserId(String userId, QueryFilter queryFilter);

	
	/**
     * 根据bpmnDefKey获取流程信息
     * @param bpmnDefKey 流程KEY
     * @return 
     */
	List<BpmInstPo> findByBpmnDefKey(String bpmnDefKey);
	
	/**
     * 获取用户发起的流程实例
     * @param userId 用户ID
     * @param queryFilter 查询参数
     * @return 
     */
	List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilter);
	

	/**
	 * Returns the total count for queryRequest. It takes the same user ID and query filter, so a
	 * page of results and its total stay consistent. Change both methods together when the filter
	 * conditions change.
	 */
	Integer queryRequestCount(String userId, QueryFilter queryFilter);

	

	/**
	 * Returns the total count for queryCompleted, using the same user ID and query filter. Keep
	 * its conditions in step with queryCompleted so that paging totals match the rows returned.
	 */
	Integer queryCompletedCount(String userId, QueryFilter queryFilter);

	/**
	 * Returns the completed process instances for the user, filtered and paged by the query
	 * filter. The matching total comes from queryCompletedCount.
	 */
	List<BpmInstPo> queryCompleted(String userId, QueryFilter queryFilter);
		
    /**
     * 根据userId获取流程草稿信息
     * @param userId userId
     * @param queryFilter 查询参数
     * @return 
     */
	List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilter); 
	
	/**
	 * Returns the total count for queryDrafts, with the same user ID and query filter. Both
	 * methods must share their filter conditions, or the draft list and its total will disagree.
	 */
	Integer queryDraftsCount(String userId, QueryFilter queryFilter); 
	
	 /**
     * 根据userId，获取流程实例
     * @param userId userId
     * @param queryFilter 查询参数
     * @return 
     */
	List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilter);
	
	/**
     * 根据父级主键获取子流程实例
     * @param parentId 父级主键
     * @param includeSelf true同时返回父级实例本身 false只返回其下的子流程实例
     * @return 
     */
	List<BpmInstPo> findByParentId(String parentId, boolean includeSelf);
	
	/**
     * 根据父级主键获取子流程实例主键
     * @param parentId 父级主键
     * @param includeSelf true同时返回父级实例本身 false只返回其下的子流程实例
     * @return 
     */
	List<String> findIdsByParentId(String parentId, boolean includeSelf);
	
	/**
     * 根据查询参数、当前用户、是否超级管理员 获取流程实例
     * @param
     * 	      statTime 开始时间
     *        endTime 结束时间
     *        subject 流程标题
     *        bpmnDefKey 流程别名
     *        curOrg 组织机构
     *        pageIndex 页码
     *        pageSize 页大小
     * @param curUserId 当前用户ID
     * @param isSuper 是否超级管理员
     * @return 
     */
	List<BpmInstPo> query(QueryFilter queryFilter, String curUserId, boolean isSuper);
	
	/**
     * 根据查询参数、当前用户、是否超级管理员 获取流程运行中时间统计
     * @param
     * 	      statTime 开始时间
     *        endTime 结束时间
     *        subject 流程标题
     *        bpmnDefKey 流程别名
     *        curOrg 组织机构
     *        pageIndex 页码
     *        pageSize 页大小
     * @param curUserId 当前用户ID
     * @param isSuper 是否超级管理员
     * @return 
     */
	List<RunningStatVO> queryRunningStat(QueryFilter queryFilter, String curUserId, boolean isSuper);
	
	/**
     * 检查选中的数据是否不能删除
     * @param queryFilter 查询参数
     * @param curUser 当前用户ID
     * @param ids 流程实例ID
     * @return 检查结果
     */
	Map<String, Object> cannotDelete2(QueryFilter queryFilter, String curUser, String... ids);
	
	/**
     * 获取顶层流程实例对象，注意，因为历史表部分流程结束时会被删除，尽量不使用
     * @param instId 流程实例ID
     * @return 
     */
	IBpmProcInst getTopBpmProcInst(String instId);
	/**
	 * Overload of getTopBpmProcInst that starts from an instance object already in hand rather
	 * than an instance ID. The same caution about history rows being deleted at process end
	 * applies.
	 */
	IBpmProcInst getTopBpmProcInst(IBpmProcInst procInst);
	
	/**
     * #流程定义ID 流程实例列表
     * @param defId 流程定义ID
     * @return 
     */
	List<BpmInstPo> findByDefId(String defId);

	/**
	 * 根据流程业务主键获取流程历史数据
	 *
	 * @param bizKey
	 * @return
	 */
	IBpmProcInst getHistoryByBizKey(String bizKey);

	/**
	 * 根据流程业务主键获取流程数据,先查询运行时数据，再查询历史数据
	 *
	 * @param bizKey
	 * @return
	 */
	IBpmProcInst getInfoByBizKey(String bizKey);
	
	/**
	 * 获取已办归档
	 */
	Integer queryEndHandledCount(String userId, QueryFilter queryFilter);
	/**
	 * Returns the archived handled instances for the user. It pairs with queryEndHandledCount
	 * above, so the two should take the same user ID and filter.
	 */
	List<BpmInstPo> queryEndHandled(String userId, QueryFilter queryFilter);
	
	/**
	 * 根据流程key和流程业务主键获取流程数据,先查询运行时数据，再查询历史数据
	 *
	 * @param defKey
	 * @param bizKey
	 * @return
	 */
	IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey);

	/**
	 * 获取用户可以撤回的发起
	 * @param userId
	 * @param queryFilter
	 * @return
	 */
	List<BpmInstPo> queryRevoke(String userId, QueryFilter queryFilter);

	/**
	 * 用户发起流程撤回记录。
	 * @param userId
	 * @param queryFilter
	 * @return
	 */
	List<BpmInstPo> queryRevokeIncludeSign(String userId, QueryFilter queryFilter);
	
	/**
	 * 全流程-已办数量
	 */
	Integer queryAllHandledCount(QueryFilter queryFilter);
	
	/**
	 * 全流程-已办列表
	 */
	List<BpmInstPo> queryAllHandled(QueryFilter queryFilter);

	/**
	 * 根据流程id查询流程IDS
	 * @param ids 主键列表
	 * @return
	 */
	List<String> findInstIdsByIds(List<String> ids);

	/**
	 * #流程Key 正式环境的流程实例列表
	 * @param defKey 流程Key
	 * @param formal 是否正式（Y/N）
	 * @return
	 */
	List<BpmInstPo> findByDefKeyFormal(String defKey, String formal);

	/**
	 * #流程定义ID 流程实例列表
	 * @param defIds 流程定义ID列表
	 * @return
	 */
	List<BpmInstPo> findByDefId(List<String> defIds);

	/**
	 * 根据parentId获取流程实例数据
	 * @param parentId
	 * @return
	 */
	List<BpmInstPo> findByParentId(String parentId);
	
	/**
	 * 根据userId获取7天之内的流程办理情况
	 * @param userId
	 * @return
	 */
	List<Map<String, Object>> findRequestIn7Days(String userId);
	/**
	 * Returns the user's completed process figures for the last seven days, one map per row. It is
	 * the completed-side counterpart of findRequestIn7Days.
	 */
	List<Map<String, Object>> findCompletedIn7Days(String userId);

	/**
	 * 根据ids获取实例数据
	 * @param ids
	 * @return
	 */
	Map<String, BpmInstPo> findByIdsAsMap(List<String> ids);

	/**
	 * 根据sysAlias和bizForm获取对应procDefId
	 * @param sysAlias
	 * @param bizForm
	 * @return
	 */
	List<String> findProcDefIdsBySysAliasBizForm(String sysAlias, String bizForm);
}
