package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

/**
 * 
 * <pre> 
 * 描述：引擎执行对象 DAO接口
 * </pre>
 */
public interface ActExecutionDao extends IDao<String,ActExecutionPo>{

}
