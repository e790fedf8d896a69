/*
 * Spring repository that specializes MyBatisDaoImpl for BpmInstExtPo with String ids; getNamespace
 * is the only hook it fills in.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程实例扩展表 DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstExtDaoImpl  extends MyBatisDaoImpl<String, BpmInstExtPo> implements BpmInstExtDao {

	private static final long serialVersionUID = 1154102504539751026L;

	@Override
	public String getNamespace() {
		// Derived from the class literal, giving com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo.
		return BpmInstExtPo.class.getName();
	}

}
