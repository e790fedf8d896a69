package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo;

/**
 * 
 * <pre> 
 * 描述：流程实例扩展表查询DAO接口
 * </pre>
 */
public interface BpmInstExtQueryDao extends IQueryDao<String,BpmInstExtPo> {

}
