/*
 * Spring query repository for BpmTaskSignPo that adds nothing to MyBatisQueryDaoImpl beyond its
 * entity-class namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：会签投票 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskSignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSignPo> implements BpmTaskSignQueryDao {

	@Override
	public String getNamespace() {
		return BpmTaskSignPo.class.getName();
	}
}
