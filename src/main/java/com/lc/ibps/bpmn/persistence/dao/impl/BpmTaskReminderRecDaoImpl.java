/*
 * Spring repository for BpmTaskReminderRecPo that adds nothing to MyBatisDaoImpl beyond a
 * namespace taken from the entity's fully qualified class name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务催办记录 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskReminderRecDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecDao {

	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmTaskReminderRecPo.class.getName();
	}
}
