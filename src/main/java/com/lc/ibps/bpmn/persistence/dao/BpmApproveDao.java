package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：审批记录 DAO接口
 * </pre>
 */
public interface BpmApproveDao extends IDao<String, BpmApprovePo> {

	/**
	 * 把审批记录写入历史表
	 */
	void createHistory(List<BpmApprovePo> list);
}
