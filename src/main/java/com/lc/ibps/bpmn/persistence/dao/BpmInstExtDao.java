package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo;

/**
 * 
 * <pre> 
 * 描述：流程实例扩展表 DAO接口
 * </pre>
 */
public interface BpmInstExtDao extends IDao<String,BpmInstExtPo>{

}
