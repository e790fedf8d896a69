package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskHandled;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;

/**
 * 
 * <pre> 
 * 描述：[待办表]获取实体
 * </pre>
 */
public interface BpmTaskHandledRepository extends IRepository<String, BpmTaskHandledPo, BpmTaskHandled> {




}
