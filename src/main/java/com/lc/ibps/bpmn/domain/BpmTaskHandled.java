/*
 * Keeps one handled-process row per process instance and executor, filled from task data.
 * createIfAbsent starts from a task id, loads the task and inserts a row copied from it unless a
 * row for that instance and user is already stored. createBatchIfAbsent applies the same
 * stored-row check to ready-made rows and inserts the rest in one batch.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskHandledDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskHandledQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskHandledRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 映射表[Domain]Domain对象：已处理任务表 映射表对象管理
 */
@Service
public class BpmTaskHandled extends AbstractDomain<String, BpmTaskHandledPo> {
	
	private static final long serialVersionUID = 8935623307248542895L;

	/**
	 * TaskHandled持久层[Default]对象
	 */
	@Resource
	@Lazy
	private BpmTaskHandledDao bpmTaskHandledDao;
	
	@Resource
	@Lazy
	private BpmTaskHandledQueryDao bpmTaskHandledQueryDao;
	
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	
	@Resource
	@Lazy
	private BpmTaskHandledRepository bpmTaskHandledRepository;
	
	@Override
	protected void init() {
		
	}
	
	@Override
	public Class<BpmTaskHandledPo> getPoClass() {
		return BpmTaskHandledPo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmTaskHandledPo> getInternalQueryDao() {
		return bpmTaskHandledQueryDao;
	}
	
	@Override
	protected IDao<String, BpmTaskHandledPo> getInternalDao() {
		return bpmTaskHandledDao;
	}
	
	/**
	 * 如果不存在，则创建一个已处理表记录，若存在则不做任何操作
	 * @param taskId
	 * @param userId
	 */
	public void createIfAbsent(String taskId, String userId) {
		
		// An unknown task id returns without writing anything.
		BpmTaskPo bpmTaskPo = bpmTaskRepository.get(taskId);
		if(BeanUtils.isEmpty(bpmTaskPo)) {
			return;
		}
		
		String instId = bpmTaskPo.getProcInstId();
		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("INST_ID_", instId, instId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("EXECUTOR_ID_", userId, userId, QueryOP.EQUAL);
		// countExists yields a list, and any non-empty result counts as already present. The key
		// is instance plus executor, so a user who handles several tasks of one instance gets a
		// single row.
		List<BpmTaskHandledPo> exists = bpmTaskHandledRepository.countExists(queryFilter);
		if(BeanUtils.isNotEmpty(exists)) {
			return;
		}
		
		BpmTaskHandledPo handled = new BpmTaskHandledPo();
		handled.setProcInstId(instId);
		handled.setExecutorId(userId);
		handled.setBizForm(bpmTaskPo.getBizForm());
		handled.setSysAlias(bpmTaskPo.getSysAlias());
		handled.setSysName(bpmTaskPo.getSysName());
		handled.setSummary(bpmTaskPo.getSummary());
		// The task's subject is stored as the instance subject of the row.
		handled.setProcInstSubject(bpmTaskPo.getSubject());
		
		handled.setProcDefId(bpmTaskPo.getProcDefId());
		handled.setProcDefKey(bpmTaskPo.getProcDefKey());
		handled.setProcDefName(bpmTaskPo.getProcDefName());
		this.create(handled);	
	}
	
	public void createBatchIfAbsent(List<BpmTaskHandledPo> bpmTaskHandledPos) {
		if(BeanUtils.isEmpty(bpmTaskHandledPos)) {
			return;
		}
		
		List<BpmTaskHandledPo> creates = new ArrayList<>();
		// Each row is checked only against stored rows, so two rows in the same input with the
		// same instance and executor both pass and are both created.
		for(BpmTaskHandledPo bpmTaskHandledPo: bpmTaskHandledPos) {
			String instId = bpmTaskHandledPo.getProcInstId();
			String userId = bpmTaskHandledPo.getExecutorId();
			QueryFilter queryFilter = new DefaultQueryFilter();
			queryFilter.addFilterWithRealValue("INST_ID_", instId, instId, QueryOP.EQUAL);
			queryFilter.addFilterWithRealValue("EXECUTOR_ID_", userId, userId, QueryOP.EQUAL);
			List<BpmTaskHandledPo> exists = bpmTaskHandledRepository.countExists(queryFilter);
			if(BeanUtils.isNotEmpty(exists)) {
				continue;
			}
			
			creates.add(bpmTaskHandledPo);
		}
		
		// If every row already exists, createBatch is not called.
		if(BeanUtils.isEmpty(creates)) {
			return;
		}
		this.createBatch(creates);
	}
}
