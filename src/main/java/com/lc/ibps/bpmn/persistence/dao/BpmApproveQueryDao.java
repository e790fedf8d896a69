package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

/**
 * 
 * <pre> 
 * 描述：审批记录 查询DAO接口
 * </pre>
 */
public interface BpmApproveQueryDao extends IQueryDao<String, BpmApprovePo> {

}
