package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

/**
 * 
 * <pre> 
 * 描述：流程通知接收人 查询DAO接口
 * </pre>
 */
public interface BpmOperNotifyRecerQueryDao extends IQueryDao<String, BpmOperNotifyRecerPo> {

}
