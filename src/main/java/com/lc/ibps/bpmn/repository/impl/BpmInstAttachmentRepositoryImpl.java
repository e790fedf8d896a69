/*
 * Repository for process-instance attachments on top of AbstractRepository, which takes its entity
 * class and DAO from here. Its one extra read is findTreeData, which treats the given parent id as
 * an instance id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmInstAttachment;
import com.lc.ibps.bpmn.persistence.dao.BpmInstAttachmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.repository.BpmInstAttachmentRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * Instance attachments are read by instance, for their tree (see FmAttachmentTreeBuilder).
 */
@Repository
public class BpmInstAttachmentRepositoryImpl extends AbstractRepository<String, BpmInstAttachmentPo, BpmInstAttachment> implements BpmInstAttachmentRepository {
	@Resource
	@Lazy
	private BpmInstAttachmentQueryDao bpmInstAttachmentQueryDao;

	@Override
	public Class<BpmInstAttachmentPo> getPoClass() {
		return BpmInstAttachmentPo.class;
	}

	@Override
	protected IQueryDao<String, BpmInstAttachmentPo> getQueryDao() {
		return bpmInstAttachmentQueryDao;
	}

	/**
	 * The parent of an instance's attachments is the instance: its attachments, in their order.
	 */
	@Override
	public List<BpmInstAttachmentPo> findTreeData(String parentId) {
		// The parentId argument is sent as the instId parameter; no other parent column is passed
		// to the statement.
		return findByKey("findByInstId", "findIdsByInstId", b().a("instId", parentId).p());
	}
}
