package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * 
 * <pre> 
 * 描述：流程定义 查询DAO接口
 * </pre>
 */
public interface BpmDefineQueryDao extends IQueryDao<String, BpmDefinePo> {

}
