package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：流程定义 获取实体
 * </pre>
 * 不带数据读取的定义没有 BPMN XML、流程设置与扩展信息；带数据（needData）时都有。
 */
public interface BpmDefineRepository extends IRepository<String, BpmDefinePo, BpmDefine> {

	/**
	 * 按定义ID读取，不带数据
	 */
	BpmDefinePo getByDefId(String defId);

	/**
	 * 按定义ID读取
	 * @param needData 是否带 BPMN XML、流程设置与扩展信息
	 */
	BpmDefinePo getByDefId(String defId, boolean needData);

	/**
	 * 定义key的主版本，不带数据
	 */
	BpmDefinePo getByDefKey(String defKey);

	/**
	 * 定义key的主版本（不含为父流程节点单独设置的定义）
	 * @param needData 是否带 BPMN XML、流程设置与扩展信息
	 */
	BpmDefinePo getByDefKey(String defKey, boolean needData);

	/**
	 * 引擎流程定义ID对应的定义ID，没有时为 null
	 */
	String getDefIdByBpmnDefId(String bpmnDefId);

	/**
	 * 按引擎流程定义ID读取，不带数据
	 */
	BpmDefinePo getByBpmnDefId(String bpmnDefId);

	/**
	 * 外部子流程节点调用的定义：先找为该父流程节点单独设置的定义，没有时找该key的定义。
	 * @param defKey 调用的定义key
	 * @param parentDefId 父流程定义ID
	 * @param nodeId 外部子流程节点ID
	 * @param version 版本号，为 null 时取主版本
	 * @param needData 是否带 BPMN XML、流程设置与扩展信息
	 */
	BpmDefinePo getCallActByDefKey(String defKey, String parentDefId, String nodeId, Integer version, boolean needData);

	/**
	 * 一个定义的所有版本，新版本在前
	 * @param defKey 定义key
	 * @param parentDefId 父流程定义ID，为 null 时取不属于父流程节点的定义
	 * @param parentNodeId 父流程中外部子流程节点的ID
	 */
	List<BpmDefinePo> findVersions(String defKey, String parentDefId, String parentNodeId);

	/**
	 * 某人创建的定义
	 */
	List<BpmDefinePo> findByCreatorId(String createBy);

	/**
	 * 绑定这些业务对象的主版本定义
	 */
	List<BpmDefinePo> findByBoCodes(String... boCodes);

	/**
	 * 绑定该业务对象版本的主版本定义
	 */
	List<BpmDefinePo> findByBoCodeVersion(String boCode, int boVersion);

	/**
	 * 按条件查询；非超级管理员只能查到自己创建的定义
	 */
	List<BpmDefinePo> query(QueryFilter queryFilter, String userId, boolean isSuper);
}
