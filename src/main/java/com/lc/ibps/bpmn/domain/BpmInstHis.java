/*
 * Domain service for historical process instances. remove deletes an instance's historical
 * approval records through BpmApprove, then deletes the instance row. removeTestInstByDefKey asks
 * the repository for a definition key's non-formal instances and runs remove on each, so every
 * test instance loses its approval history too.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 历史流程实例
 */
@Service
public class BpmInstHis extends AbstractDomain<String, BpmInstHisPo> {

	private static final long serialVersionUID = 3905418287331962174L;

	@Resource
	@Lazy
	private BpmInstHisDao bpmInstHisDao;
	@Resource
	@Lazy
	private BpmInstHisQueryDao bpmInstHisQueryDao;
	@Resource
	@Lazy
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	@Lazy
	private BpmApprove bpmApprove;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmInstHisPo> getPoClass() {
		return BpmInstHisPo.class;
	}

	@Override
	protected IDao<String, BpmInstHisPo> getInternalDao() {
		return bpmInstHisDao;
	}

	@Override
	protected IQueryDao<String, BpmInstHisPo> getInternalQueryDao() {
		return bpmInstHisQueryDao;
	}

	/**
	 * 删除历史流程实例及其历史审批记录
	 *
	 * @param id 流程实例ID
	 */
	public void remove(String id) {
		// The approvals are deleted first, keyed by the instance ID, so that history rows are
		// removed before the instance row they refer to.
		bpmApprove.delete("delHisByInstId", id, b().a("instId", id).p());
		delete(id);
	}

	/**
	 * 删除流程定义Key的测试（非正式）历史流程实例
	 *
	 * @param defKey 流程定义Key
	 */
	public void removeTestInstByDefKey(String defKey) {
		// The value "N" is passed as the formal flag, which selects the test instances. An empty
		// result list means the loop does nothing.
		List<BpmInstHisPo> list = bpmInstHisRepository.findByDefKeyFormal(defKey, "N");
		for (BpmInstHisPo instance : list) {
			// Going through remove rather than delete means each instance's approval history goes
			// with it.
			remove(instance.getId());
		}
	}
}
