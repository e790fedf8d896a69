package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

/**
 * 
 * <pre> 
 * 描述：引擎执行对象查询DAO接口
 * </pre>
 */
public interface ActExecutionQueryDao extends IQueryDao<String,ActExecutionPo> {

}
