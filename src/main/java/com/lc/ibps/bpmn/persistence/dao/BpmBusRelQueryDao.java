package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

/**
 * 
 * <pre> 
 * 描述：流程业务关联查询DAO接口
 * </pre>
 */
public interface BpmBusRelQueryDao extends IQueryDao<String,BpmBusRelPo> {

}
