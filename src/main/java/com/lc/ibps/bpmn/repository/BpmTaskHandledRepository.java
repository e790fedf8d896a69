package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskHandled;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[待办表]获取实体
 * </pre>
 */
public interface BpmTaskHandledRepository extends IRepository<String, BpmTaskHandledPo, BpmTaskHandled> {

	/**
	 * 流程实例（INST_ID_）与执行人（EXECUTOR_ID_）已有的已办记录
	 */
	List<BpmTaskHandledPo> countExists(QueryFilter queryFilter);




}
