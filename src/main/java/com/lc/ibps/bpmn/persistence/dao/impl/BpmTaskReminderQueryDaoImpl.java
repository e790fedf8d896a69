/*
 * Spring query repository for BpmTaskReminderPo that keeps the inherited MyBatisQueryDaoImpl
 * behaviour and supplies only the entity-class namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务催办设置 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskReminderQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderQueryDao {

	@Override
	public String getNamespace() {
		return BpmTaskReminderPo.class.getName();
	}
}
