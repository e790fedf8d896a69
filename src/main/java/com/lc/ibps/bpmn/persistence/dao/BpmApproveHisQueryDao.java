package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

/**
 * 
 * <pre> 
 * 描述：审批记录历史 查询DAO接口：按主键读取与过滤查询都在历史表上
 * </pre>
 */
public interface BpmApproveHisQueryDao extends IQueryDao<String, BpmApprovePo> {

}
