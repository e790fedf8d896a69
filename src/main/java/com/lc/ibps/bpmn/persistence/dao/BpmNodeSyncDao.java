package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;

/**
 * 
 * <pre> 
 * 描述：流程节点同步 DAO接口
 * </pre>
 */
public interface BpmNodeSyncDao extends IDao<String,BpmNodeSyncPo>{

}
