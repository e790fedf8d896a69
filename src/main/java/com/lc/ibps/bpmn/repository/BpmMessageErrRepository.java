package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmMessageErr;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;

/**
 * 
 * <pre> 
 * 描述：[发送失败记录表]获取实体
 * </pre>
 */
public interface BpmMessageErrRepository extends IRepository<String, BpmMessageErrPo, BpmMessageErr> {




}
