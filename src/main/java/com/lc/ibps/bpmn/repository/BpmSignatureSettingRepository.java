package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmSignatureSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;

/**
 * 
 * <pre> 
 * 描述：[签名印章设置表]获取实体
 * </pre>
 */
public interface BpmSignatureSettingRepository extends IRepository<String, BpmSignatureSettingPo, BpmSignatureSetting> {




}
