package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;

/**
 * 
 * <pre> 
 * 描述：流程消息错误查询DAO接口
 * </pre>
 */
public interface BpmMessageErrQueryDao extends IQueryDao<String,BpmMessageErrPo> {

}
