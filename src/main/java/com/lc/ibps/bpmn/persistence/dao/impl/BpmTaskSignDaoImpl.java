/*
 * Spring repository for BpmTaskSignPo that keeps the inherited MyBatisDaoImpl behaviour and
 * supplies only a namespace built from the entity class name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：会签投票 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskSignDaoImpl extends MyBatisDaoImpl<String, BpmTaskSignPo> implements BpmTaskSignDao {

	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmTaskSignPo.class.getName();
	}
}
