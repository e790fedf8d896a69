package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;

/**
 * 
 * <pre> 
 * 描述：已办任务 DAO接口
 * </pre>
 */
public interface BpmTaskHandledDao extends IDao<String,BpmTaskHandledPo>{

}
