/*
 * Maintains the approval record kept for each node of a process instance. It can copy an
 * instance's records to history, delete them by instance, and write status, completion time,
 * auditor and opinion onto a node's pending records. Each lookup that comes before a write runs
 * between the repository's setForUpdate and removeForUpdate calls. Writes then go through the
 * AbstractDomain base (delete, update, updateBatch), using the DAOs this class returns. updateByVo
 * also reads the process definition so that it can leave call-activity nodes unchanged.
 */
package com.lc.ibps.bpmn.domain;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveDao;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程审批节点控制表领域实体类
 */
@Service
public class BpmApprove extends AbstractDomain<String, BpmApprovePo> {

	private static final long serialVersionUID = 6258461037347810450L;

	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;
	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;

	@Resource
	@Lazy
	private BpmApproveDao bpmApproveDao;
	@Resource
	@Lazy
	private BpmApproveQueryDao bpmApproveQueryDao;
	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	protected IDao<String, BpmApprovePo> getInternalDao() {
		return bpmApproveDao;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getInternalQueryDao() {
		return bpmApproveQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// BpmInst returns the same cache name.
		return "ibps.bpm.running";
	}

	/**
	 * 归档审批节点数据
	 *
	 * @param instId
	 */
	public void archiveHistory(String instId) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		// Clearing the page setting keeps the query from being limited to a single page, so every
		// record of the instance is returned.
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("PROC_INST_ID_", instId, instId, QueryOP.EQUAL);
		List<BpmApprovePo> list = bpmApproveRepository.query(queryFilter);
		// The whole list goes to the DAO's createHistory. Nothing here removes the running
		// records; delByInstId does that separately.
		bpmApproveDao.createHistory(list);
	}

	/**
	 * 删除实例对应的审批节点数据
	 *
	 * @param instId
	 */
	public void delByInstId(String instId) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("PROC_INST_ID_", instId, instId, QueryOP.EQUAL);
		List<BpmApprovePo> list = bpmApproveRepository.query(queryFilter);
		// Records are deleted one at a time through the base delete. An instance with no records
		// gives an empty list, and nothing happens.
		for (BpmApprovePo bpmApprovePo : list) {
			delete(bpmApprovePo.getId());
		}
	}

	/**
	 * 根据实例ID批量删除
	 *
	 * @param instList 实例ID列表。
	 */
	public void delByInstList(List<String> instList) {
		// Each instance id runs its own query and deletes. A null list throws NullPointerException
		// when the loop starts.
		for (String inst : instList) {
			delByInstId(inst);
		}
	}

	/**
	 * 更新待审节点审批状态，并且更新审批人
	 *
	 * @param procInstId
	 * @param nodeId
	 * @param status
	 * @param auditor
	 */
	public void updStatusByWait(String procInstId, String nodeId, String status, String auditor) {
		// Only the node's records still in PENDING state are fetched. removeForUpdate is called
		// before the empty check, so the early return does not leave the for-update mode set.
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.findByInstNodeId(procInstId, nodeId, NodeStatus.PENDING.getKey());
		bpmApproveRepository.removeForUpdate();
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		List<String> ids = new ArrayList<>();
		for (BpmApprovePo po : list) {
			ids.add(po.getTaskId());
			po.setStatus(status);
			// Every matching record gets the given status and the current time. A blank auditor
			// keeps the auditor already stored.
			po.setCompleteTime(new Date(SystemClock.now()));
			if (BeanUtils.isNotEmpty(auditor)) {
				po.setAuditor(auditor);
			}
		}

		// One batch call writes all the changed records.
		updateBatch(list);
	}

	/**
	 * 更新待审节点审批状态，并且更新处理意见。
	 *
	 * @param procInstId
	 * @param nodeId
	 * @param status
	 * @param auditor
	 * @param reason
	 */
	public void updStatusByWait(String procInstId, String nodeId, String status, String auditor, String reason) {
		// Same flow as the four-argument overload, with one addition: a non-blank reason is stored
		// as the opinion, and a blank reason keeps the stored one.
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.findByInstNodeId(procInstId, nodeId, NodeStatus.PENDING.getKey());
		bpmApproveRepository.removeForUpdate();

		if (BeanUtils.isEmpty(list)) {
			return;
		}
		List<String> ids = new ArrayList<>();
		for (BpmApprovePo po : list) {
			ids.add(po.getTaskId());
			po.setStatus(status);
			po.setCompleteTime(new Date(SystemClock.now()));
			if (BeanUtils.isNotEmpty(auditor)) {
				po.setAuditor(auditor);
			}
			if (BeanUtils.isNotEmpty(reason)) {
				po.setOpinion(reason);
			}
		}

		updateBatch(list);
	}

	/**
	 * 执行VO对象的时候进行保存。
	 *
	 * @param vo
	 */
	public void updateByVo(ApprovalVo vo) {
		String instId = vo.getInstId();
		bpmApproveRepository.setForUpdate();
		// Passing null as the status fetches the node's records whatever their state.
		List<BpmApprovePo> pos = bpmApproveRepository.findByInstNodeId(instId, vo.getNodeId(), null);
		if (pos.size() > 1) { //多于一条的时候,就看一下是否是子流程,子流程的话就跳过
			String bpmnDefId = pos.get(0).getProcDefId();
			// The record holds the engine definition id. getByBpmnDefId maps it to the definition
			// entity, whose own id the definition reader expects.
			BpmDefinePo definePo = bpmDefineRepository.getByBpmnDefId(bpmnDefId);
			String procDefId = definePo.getId();
			IBpmNodeDefine node = bpmDefineReader.getNode(procDefId, vo.getNodeId());
			if (BeanUtils.isNotEmpty(node)) {
				NodeType nodeType = node.getType();
				if (NodeType.CALLACTIVITY.equals(nodeType)) {
					// removeForUpdate has to run before this early return too, or the for-update
					// mode set above stays on.
					bpmApproveRepository.removeForUpdate();
					return;
				}
			}
		}

		// The single record is found by instance, node and task id, still inside the for-update
		// span.
		BpmApprovePo po = bpmApproveRepository.getByInstNodeId(instId, vo.getNodeId(), vo.getTaskId());
		bpmApproveRepository.removeForUpdate();

		// If no record exists for that task, the VO's status is dropped without any error.
		if (BeanUtils.isNotEmpty(po)) {
			po.setStatus(vo.getNodeStatus().getKey());
			update(po);
		}
	}

	/**
	 * 历史数据
	 *
	 * @param po
	 */
	public void updateHis(BpmApprovePo po) {
		// Runs the DAO statement keyed updateHis with the whole entity.
		getDao().updateByKey("updateHis", po);
	}
}
