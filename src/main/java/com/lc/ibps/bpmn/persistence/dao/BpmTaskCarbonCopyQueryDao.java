package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;

/**
 * 
 * <pre> 
 * 描述：任务抄送表查询DAO接口
 * </pre>
 */
public interface BpmTaskCarbonCopyQueryDao extends IQueryDao<String,BpmTaskCarbonCopyPo> {

}
