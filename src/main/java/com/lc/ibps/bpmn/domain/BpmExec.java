/*
 * Domain service for process execution records. It gives the framework base class the entity class
 * and the two DAOs that every inherited create, read and delete runs through. It adds one method
 * that removes all records of a process instance at a given node with a single named DAO
 * statement.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程执行记录
 */
@Service
public class BpmExec extends AbstractDomain<String, BpmExecPo> {

	private static final long serialVersionUID = 5521093771850043263L;

	@Resource
	@Lazy
	private BpmExecDao bpmExecDao;
	@Resource
	@Lazy
	private BpmExecQueryDao bpmExecQueryDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmExecPo> getPoClass() {
		return BpmExecPo.class;
	}

	@Override
	protected IDao<String, BpmExecPo> getInternalDao() {
		return bpmExecDao;
	}

	@Override
	protected IQueryDao<String, BpmExecPo> getInternalQueryDao() {
		return bpmExecQueryDao;
	}

	/**
	 * 删除流程实例在某节点上的执行记录
	 *
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID
	 */
	public void removeBpmExec(String instId, String nodeId) {
		// The pairs procInstId and nodeId are handed to the delByInstNode statement, so those key
		// names must stay in step with the names that statement reads.
		bpmExecDao.deleteByKey("delByInstNode", b().a("procInstId", instId).a("nodeId", nodeId).p());
	}
}
