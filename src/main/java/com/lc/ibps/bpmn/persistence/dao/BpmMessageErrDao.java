package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;

/**
 * 
 * <pre> 
 * 描述：流程消息错误 DAO接口
 * </pre>
 */
public interface BpmMessageErrDao extends IDao<String,BpmMessageErrPo>{

}
