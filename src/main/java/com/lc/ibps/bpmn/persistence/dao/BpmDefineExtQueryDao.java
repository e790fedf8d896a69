package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;

/**
 * 
 * <pre> 
 * 描述：流程定义扩展基本信息表查询DAO接口
 * </pre>
 */
public interface BpmDefineExtQueryDao extends IQueryDao<String,BpmDefineExtPo> {

}
