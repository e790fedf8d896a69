package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

/**
 * 
 * <pre> 
 * 描述：流程执行记录 DAO接口
 * </pre>
 */
public interface BpmExecDao extends IDao<String,BpmExecPo>{

}
