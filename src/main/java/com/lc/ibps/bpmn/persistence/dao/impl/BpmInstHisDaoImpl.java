/*
 * Write-side DAO for historical process instances; it adds nothing beyond the inherited base
 * operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：历史流程实例 DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstHisDaoImpl extends MyBatisDaoImpl<String, BpmInstHisPo> implements BpmInstHisDao {

	private static final long serialVersionUID = 2210962379311203452L;

	/**
	 * Its namespace, the history entity's class name, is shared with BpmInstHisQueryDaoImpl and is
	 * separate from the live instance namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmInstHisPo.class.getName();
	}

}
