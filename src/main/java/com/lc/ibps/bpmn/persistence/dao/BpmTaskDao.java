package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

/**
 * 
 * <pre> 
 * 描述：待办任务 DAO接口
 * </pre>
 */
public interface BpmTaskDao extends IDao<String, BpmTaskPo> {

}
