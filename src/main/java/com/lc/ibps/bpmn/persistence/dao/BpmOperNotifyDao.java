package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

/**
 * 
 * <pre> 
 * 描述：流程通知 DAO接口
 * </pre>
 */
public interface BpmOperNotifyDao extends IDao<String, BpmOperNotifyPo> {

}
