/*
 * Spring repository that fits the generic MyBatisDaoImpl base to BpmDefineExtPo records keyed by
 * String; its only logic is naming the namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineExtDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程定义扩展基本信息表 DAO接口实现
 * </pre>
 */
@Repository
public class BpmDefineExtDaoImpl  extends MyBatisDaoImpl<String, BpmDefineExtPo> implements BpmDefineExtDao {

	private static final long serialVersionUID = 1154102504539751026L;

	@Override
	public String getNamespace() {
		// Taken from the class literal, so it reads
		// com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo and follows any rename.
		return BpmDefineExtPo.class.getName();
	}

}
