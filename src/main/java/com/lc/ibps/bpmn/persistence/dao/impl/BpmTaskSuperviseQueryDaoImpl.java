/*
 * Spring query repository for BpmTaskSupervisePo that adds nothing to MyBatisQueryDaoImpl beyond
 * its entity-class namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务督办设置 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskSuperviseQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseQueryDao {

	@Override
	public String getNamespace() {
		return BpmTaskSupervisePo.class.getName();
	}
}
