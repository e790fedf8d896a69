package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

/**
 * 
 * <pre> 
 * 描述：[流程通知]获取实体，按主键读取时带出接收人
 * </pre>
 */
public interface BpmOperNotifyRepository extends IRepository<String, BpmOperNotifyPo, BpmOperNotify> {

}
