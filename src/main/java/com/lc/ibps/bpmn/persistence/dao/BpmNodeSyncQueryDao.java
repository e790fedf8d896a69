package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;

/**
 * 
 * <pre> 
 * 描述：流程节点同步查询DAO接口
 * </pre>
 */
public interface BpmNodeSyncQueryDao extends IQueryDao<String,BpmNodeSyncPo> {

}
