package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

/**
 * 
 * <pre> 
 * 描述：任务催办设置 DAO接口
 * </pre>
 */
public interface BpmTaskReminderDao extends IDao<String, BpmTaskReminderPo> {

	/**
	 * 删除流程定义的催办设置；节点ID为空时删除该定义的全部催办
	 */
	void deleteByProcNodeId(String procDefId, String nodeId);
}
