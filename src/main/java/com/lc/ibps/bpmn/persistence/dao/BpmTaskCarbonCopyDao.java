package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;

/**
 * 
 * <pre> 
 * 描述：任务抄送表 DAO接口
 * </pre>
 */
public interface BpmTaskCarbonCopyDao extends IDao<String,BpmTaskCarbonCopyPo>{

}
