/*
 * Spring repository for BpmTaskSupervisePo that keeps the inherited MyBatisDaoImpl behaviour and
 * supplies only a namespace built from the entity's class name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务督办设置 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseDaoImpl extends MyBatisDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseDao {

	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmTaskSupervisePo.class.getName();
	}
}
