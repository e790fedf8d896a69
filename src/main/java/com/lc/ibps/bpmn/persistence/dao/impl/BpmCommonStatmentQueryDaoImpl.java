/*
 * Read-side DAO for common phrase records; all its queries are inherited from the base class.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：常用语 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmCommonStatmentQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmCommonStatmentPo> implements BpmCommonStatmentQueryDao {

	/**
	 * Shares its namespace, the entity's fully qualified class name, with
	 * BpmCommonStatmentDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmCommonStatmentPo.class.getName();
	}

}
