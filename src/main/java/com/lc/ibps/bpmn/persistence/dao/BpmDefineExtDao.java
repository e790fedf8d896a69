package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;

/**
 * 
 * <pre> 
 * 描述：流程定义扩展基本信息表 DAO接口
 * </pre>
 */
public interface BpmDefineExtDao extends IDao<String,BpmDefineExtPo>{

}
