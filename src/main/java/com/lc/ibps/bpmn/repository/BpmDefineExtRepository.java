package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefineExt;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;

/**
 * 
 * <pre> 
 * 描述：[流程定义扩展表]获取实体
 * </pre>
 */
public interface BpmDefineExtRepository extends IRepository<String, BpmDefineExtPo,BpmDefineExt> {




}
