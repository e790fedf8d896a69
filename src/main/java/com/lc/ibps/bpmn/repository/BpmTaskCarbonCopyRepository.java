package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskCarbonCopy;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;

/**
 * 
 * <pre> 
 * 描述：[任务抄送表]获取实体
 * </pre>
 */
public interface BpmTaskCarbonCopyRepository extends IRepository<String, BpmTaskCarbonCopyPo, BpmTaskCarbonCopy> {




}
