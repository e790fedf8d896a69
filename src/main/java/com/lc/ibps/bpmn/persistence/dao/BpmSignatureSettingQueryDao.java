package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;

/**
 * 
 * <pre> 
 * 描述：印章设置（印章、手写签名、会签委托）查询DAO接口
 * </pre>
 */
public interface BpmSignatureSettingQueryDao extends IQueryDao<String,BpmSignatureSettingPo> {

}
