package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

/**
 * 
 * <pre> 
 * 描述：流程执行记录查询DAO接口
 * </pre>
 */
public interface BpmExecQueryDao extends IQueryDao<String,BpmExecPo> {

}
