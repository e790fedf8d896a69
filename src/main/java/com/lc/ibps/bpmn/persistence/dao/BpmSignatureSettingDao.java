package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;

/**
 * 
 * <pre> 
 * 描述：印章设置（印章、手写签名、会签委托） DAO接口
 * </pre>
 */
public interface BpmSignatureSettingDao extends IDao<String,BpmSignatureSettingPo>{

}
