package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

/**
 * 
 * <pre> 
 * 描述：任务变更受理人 查询DAO接口
 * </pre>
 */
public interface BpmTaskChangeAssignQueryDao extends IQueryDao<String, BpmTaskChangeAssignPo> {

}
