package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[流程业务关联]获取实体
 * </pre>
 * The rows are written where the business data is saved, not by a domain of this module, hence
 * the plain domain type.
 */
public interface BpmBusRelRepository extends IRepository<String, BpmBusRelPo, Object> {

	/**
	 * 流程实例关联的业务数据，按创建时间
	 *
	 * @param instId 流程实例ID
	 * @return 业务关联列表
	 */
	List<BpmBusRelPo> getByInst(String instId);
}
