package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[历史流程实例]获取实体
 * </pre>
 */
public interface BpmInstHisRepository extends IRepository<String, BpmInstHisPo,BpmInstHis> {
      /**
     * 根据参数获取流程定义ID
     * @param id 流程实例ID
     * @param isEnd 是否已结束（true查历史实例，false查运行中实例）
     * @return 
     */
	String getDefIdByInst(String id, boolean isEnd);
	
	/**
     * 获取顶层流程实例对象，注意，因为历史表部分流程结束时会被删除，尽量不使用
     * @param instId 流程实例ID
     * @return 
     */
	IBpmProcInst getTopBpmProcInst(String instId);
	
	/**
     * 根据父级主键获取子流程实例
     * @param parentId 父级主键
     * @param includeSelf true同时返回父级实例本身 false只返回其下的子流程实例
     * @return 
     */
	List<BpmInstHisPo> findByParentId(String parentId, boolean includeSelf);
	
	/**
     * 根据父级主键获取子流程实例主键
     * @param parentId 父级主键
     * @param includeSelf true同时返回父级实例本身 false只返回其下的子流程实例
     * @return 
     */
	List<String> findIdsByParentId(String parentId, boolean includeSelf);
	
	/**
     * 根据查询参数、当前用户、是否超级管理员 获取流程结束时间统计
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
	List<EndStatVO> queryEndStat(QueryFilter queryFilter, String curUserId, boolean isSuper);

	/**
     * 查询历史流程实例
     * @param
     * 	      statTime 开始时间
     *        endTime 结束时间
     *        subject 流程标题
     *        bpmnDefKey 流程别名
     *        curOrg 组织机构
     *        pageIndex 页码
     *        pageSize 页大小
     * @param queryFilter  查询参数
     * @return 
     */
	List<BpmInstHisPo> queryInstHis(QueryFilter queryFilter);
	
	/** 
     * #流程定义ID 流程实例列表
     * @param defId 流程定义ID
     * @return 
     */
	List<BpmInstHisPo> findByDefId(String defId);
	
	/** 
     * #流程定义ID 流程实例列表
     * @param defIds 流程定义ID列表
     * @return 
     */
	List<BpmInstHisPo> findByDefId(List<String> defIds);
	
	/** 
     * #流程Key 正式环境的流程实例列表
     * @param defKey 流程Key
     * @param formal 是否正式（Y/N）
     * @return 
     */
	List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formal);
	
	/**
     * 获取主流程实例对象
     * @param instId 流程实例ID
     * @return 
     */
	BpmInstHisPo getByInstId(String instId);
	
	/**
     * 获取流程实例信息
     * @param bizKey 请求流水号
     * @return 
     */
	BpmInstHisPo getByBizKey(String bizKey);

	/**
	 * 根据流程key获取
	 * @param defKey
	 * @return
	 */
	List<BpmInstHisPo> findByDefKey(String defKey);

	/**
	 * 根据父级ID获取数据
	 * @param parentId
	 * @return
	 */
	List<BpmInstHisPo> findByParentId(String parentId);

	/**
	 * 获取还需要保留的流程实例数据
	 * @return
	 */
	List<BpmInstHisPo> findMainNotClearDatas();

	/**
	 * 根据统计参数，获取流程实例办理时长
	 * @param defKey 检索条件
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 返回统计结果数
	 */
	List<DurationStatVO> queryByDurationStat(String defKey, String startTime, String endTime);

	/**
	 * 根据sysalias，wbdh获取历史实例数据
	 * @param sysAlias
	 * @param wbdh
	 * @return
	 */
	List<BpmInstHisPo> findBySysWbdh(String sysAlias, String wbdh);
}
