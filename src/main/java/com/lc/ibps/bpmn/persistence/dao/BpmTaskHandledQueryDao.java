package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;

/**
 * 
 * <pre> 
 * 描述：已办任务查询DAO接口
 * </pre>
 */
public interface BpmTaskHandledQueryDao extends IQueryDao<String,BpmTaskHandledPo> {

}
