package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

/**
 * 
 * <pre> 
 * 描述：流程实例 DAO接口
 * </pre>
 */
public interface BpmInstDao extends IDao<String,BpmInstPo>{

	/**
	 * 将流程实例复制到历史表
	 *
	 * @param po 流程实例
	 */
	void createHistory(BpmInstPo po);

}
