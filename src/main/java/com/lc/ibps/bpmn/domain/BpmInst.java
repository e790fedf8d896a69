/*
 * Manages process-instance records. Creates and updates can also store the full business data in
 * an extension table, when a property allows it. Other methods change status and forbidden flags,
 * and remove instances together with their sub-instances, their approval, task, assignment, sign
 * and change data, and the engine's execution records. Non-draft removal starts from the top
 * instance returned by getTopBpmProcInst. It gathers the ids under it with findIdsByParentId, then
 * maps them to engine instance ids for ActExecution. Moving to the suspended or running status
 * writes an operation log through saveLog, and flow-path simulation is passed to
 * BpmFlowPathServiceImpl.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.impl.BpmFlowPathServiceImpl;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程实例 实现类
 */
@Service
public class BpmInst extends AbstractDomain<String, BpmInstPo> {

	private static final long serialVersionUID = 707280766242641295L;

	@Resource
	@Lazy
	private BpmInstExtDao bpmInstExtDao;
	@Resource
	@Lazy
	private BpmInstExtQueryDao bpmInstExtQueryDao;
	@Resource
	@Lazy
	private BpmInstDao bpmInstDao;
	@Resource
	@Lazy
	private BpmInstQueryDao bpmInstQueryDao;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;

	@Resource
	@Lazy
	private ActExecution actExecutionDomain;
	@Resource
	@Lazy
	private BpmApprove bpmApproveDomain;
	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	@Lazy
	private BpmTaskAssign bpmTaskAssignDomain;
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	@Lazy
	private BpmTask bpmTaskDomain;
	@Resource
	@Lazy
	private BpmTaskSign bpmTaskSignDomain;
	@Resource
	@Lazy
	private BpmTaskChange bpmTaskChangeDomain;
	@Resource
	@Lazy
	private BpmFlowPathServiceImpl bpmFlowPathServiceImpl;

	/**
	 * 是否持久化流程数据到扩展表中
	 */
	@Value("${bpm.instance.biz.data.full.persistence.enabled:true}")
	private boolean bizDataFullPersistenceEnabled;

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmInstPo> getPoClass() {
		return BpmInstPo.class;
	}

	@Override
	protected IDao<String, BpmInstPo> getInternalDao() {
		return bpmInstDao;
	}

	@Override
	protected IQueryDao<String, BpmInstPo> getInternalQueryDao() {
		return bpmInstQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	protected void createInternal(BpmInstPo p) {
		// The extension row reuses p.getId(), so it is written after the base insert.
		super.createInternal(p);

		// 持久化流程数据到扩展表
		if (bizDataFullPersistenceEnabled && StringUtil.isNotBlank(p.getBizDataFull())) {
			// An extension row is created only when the property is on (it defaults to true) and
			// bizDataFull is not blank.
			BpmInstExtPo po = new BpmInstExtPo();
			po.setId(p.getId());
			po.setData(p.getBizDataFull());
			this.bpmInstExtDao.create(po);
		}
	}

	/**
	 * 删除流程实例数据
	 *
	 * @param processInstId
	 */
	public void remove(String processInstId) {
		BpmInstPo inst = bpmInstRepository.get(processInstId);
		// An ended instance has no running row: nothing to remove here.
		if (inst == null) {
			return;
		}
		// A draft loses only its own row; no cascade and no engine cleanup runs.
		if (ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())) {
			super.delete(processInstId); // 草稿删除
		} else {
			// For any other status the whole tree is removed, even when processInstId is a
			// sub-instance. The top instance is found first, and every id under it is gathered.
			IBpmProcInst topInstance = bpmInstRepository.getTopBpmProcInst(processInstId);
			String topInstId = topInstance.getId();

			// 查询所有子流程实例Id列表
			List<String> instIdList = bpmInstRepository.findIdsByParentId(topInstId, true);
			// 流程引擎流程实例ID
			List<String> bpmnInstList = bpmInstQueryDao.findInstIdsByIds(instIdList);

			// If none of the gathered ids maps to an engine instance id, a BaseException listing
			// the ids is thrown before anything is deleted.
			if(BeanUtils.isEmpty(bpmnInstList)){
				throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA.getCode(),
						String.format(StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA.getText(), Arrays.toString(instIdList.toArray())),
						Arrays.toString(instIdList.toArray()));
			}

			// Domain data goes first, then the engine executions; the top engine instance is
			// deleted last by its own id.
			removeCascade(instIdList);

			// 删除ACT流程执行对象。
			actExecutionDomain.delByInstList(bpmnInstList);

			String topBpmnInstId = topInstance.getBpmnInstId();
			// 删除流程实例数据
			actExecutionDomain.delete(topBpmnInstId);
		}
	}

	/**
	 * 级联删除
	 *
	 * @param instList 流程实例列表。
	 */
	private void removeCascade(List<String> instList) {
		// 删除审批历史数据
		bpmApproveDomain.delByInstList(instList);
		// 删除抄送，任务委托
		bpmTaskAssignDomain.delByInst(instList);
		// 删除流程任务数据
		bpmTaskDomain.delByInst(instList);
		// 删除流程任务会签表
		bpmTaskSignDomain.delByInst(instList);
		// 待变更类型的任务数据删除
		bpmTaskChangeDomain.delByInst(instList);
		// 删除流程实例
		for (String id : instList) {
			// Each instance row goes through the base delete after its dependent data above has
			// been removed.
			super.delete(id);
		}
	}

	@Override
	protected void updateInternal(BpmInstPo entity) {
		String status = entity.getStatus();

		//流程实例已结束
		if (ProcInstStatus.STATUS_END.getKey().equals(status) || ProcInstStatus.STATUS_MANUAL_END.getKey().equals(status)) {
			super.updateInternal(entity);
		} else {
			super.updateInternal(entity);
		}

		// After the base update, the extension table is synced only when the property is on and
		// bizDataFull is not blank. A blank value leaves any existing extension row as it is.
		if (!bizDataFullPersistenceEnabled){
			return;
		}

		if (!StringUtil.isNotBlank(entity.getBizDataFull())){
			return;
		}

		// The extension row is looked up by instance id. It is created if absent; otherwise its
		// data is replaced.
		BpmInstExtPo po = this.bpmInstExtQueryDao.get(entity.getId());

		if (BeanUtils.isEmpty(po)) {
			// 持久化流程数据到扩展表
			po = new BpmInstExtPo();
			po.setId(entity.getId());
			po.setData(entity.getBizDataFull());
			bpmInstExtDao.create(po);
		}else {
			po.setData(entity.getBizDataFull());
			bpmInstExtDao.update(po);
		}

	}

	/**
	 * 通过引擎流程实例Id更新流程实例状态
	 *
	 * @param procInstId 引擎流程实例ID。
	 * @param status     状态。
	 * @param currUserId 当前用户ID。
	 * @param cause      更新原因。
	 */
	public void updateStatusByBpmnInstanceId(String procInstId, String status, String currUserId, String cause) {
		// procInstId is the engine's instance id and is mapped to the instance row. An unknown id
		// returns with no update and no log.
		BpmInstPo po =bpmInstRepository.getByInstId(procInstId);
		if(BeanUtils.isEmpty(po)) {
			return;
		}

		// The statement keyed updateStatusByInstanceId gets bpmnInstId and status. saveLog then
		// finds the instance by that same engine id.
		update("updateStatusByInstanceId", po.getId(), b().a("bpmnInstId", procInstId).a("status", status).p());
		saveLog(status, currUserId, cause, procInstId);
	}

	/**
	 * 更新流程实例的状态。
	 */
	public void updateStatusByInstanceId(String processInstanceId, String status, String currUserId, String cause) {
		// Here the id is the instance's own id. saveLog runs even when updateStatusById found no
		// row.
		updateStatusById(processInstanceId, status);
		saveLog(status, currUserId, cause, processInstanceId);
	}

	/**
	 * 根据id更新实例状态
	 *
	 * @param id
	 * @param status
	 */
	private void updateStatusById(String id, String status) {
		BpmInstPo po = bpmInstRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		update("updateStatusById", id, b().a("id", id).a("status", status).p());
	}

	/**
	 * 根据批量的id更新
	 *
	 * @param instList 流程实例ID列表。
	 * @param status   状态。
	 */
	public void updateStatusByInstanceIds(List<String> instList, String status, String currUserId, String cause) {
		// A null or empty list does nothing; otherwise each id is updated and logged one at a
		// time.
		if (BeanUtils.isEmpty(instList)) {
			return;
		}

		for (String processInstanceId : instList) {
			updateStatusById(processInstanceId, status);
			saveLog(status, currUserId, cause, processInstanceId);
		}
	}

	private void saveLog(String status, String currUserId, String cause, String processInstanceId) {
		// 如果是暂停/恢复，创建日志
		BpmOperTypeEnum operType = null;
		// Only two statuses write a log: suspended maps to SUSPEND and running maps to RECOVER.
		// Any other status writes nothing.
		if (ProcInstStatus.STATUS_SUSPEND.getKey().equals(status)) {
			operType = BpmOperTypeEnum.SUSPEND;
		} else if (ProcInstStatus.STATUS_RUNNING.getKey().equals(status)) {
			operType = BpmOperTypeEnum.RECOVER;
		}

		if (null != operType) {
			this.saveInstanceLog(processInstanceId, operType, currUserId, cause);
		}
	}

	/**
	 * 保存流程实例的日志
	 *
	 * @param bpmnInstanceId 流程实例ID
	 * @param operType       操作类型。
	 * @param curUser        当前用户ID
	 */
	private void saveInstanceLog(String bpmnInstanceId, BpmOperTypeEnum operType, String curUser, String cause) {
		// The id is an engine instance id, or an instance id for the callers that have no other.
		BpmInstPo instance = bpmInstRepository.getByInstId(bpmnInstanceId);
		if (instance == null) instance = bpmInstRepository.get(bpmnInstanceId);
		BpmOperLogPo po = BpmOperLogBuilder.build(instance, operType, curUser);
		// A non-blank cause is added in parentheses; for example, content X with cause timeout
		// becomes X(timeout).
		if (StringUtil.isNotBlank(cause)) {
			po.setContent(StringUtil.build(po.getContent(), "(", cause, ")"));
		}

		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * 根据List<BpmInstPo>获得id列表
	 *
	 * @param list
	 * @return
	 */
	private List<String> getIds(List<BpmInstPo> list) {
		// Ids come out in the same order as the input list.
		List<String> ids = new ArrayList<String>();
		for (BpmInstPo po : list) {
			ids.add(po.getId());
		}
		return ids;
	}

	/**
	 * 根据流程定义Key修改流程实例状态
	 *
	 * @param defKey
	 * @param isForbidden
	 */
	public void updForbiddenByDefKey(String defKey, Integer isForbidden) {
		List<BpmInstPo> list = bpmInstRepository.findByBpmnDefKey(defKey);
		// The ids of all instances with that definition key serve as the update key, with
		// isForbidden and defKey passed as parameters.
		update("updForbiddenByDefKey", getIds(list), b().a("isForbidden", isForbidden).a("defKey", defKey).p());
	}

	/**
	 * 根据流程实例ID的状态
	 *
	 * @param instId
	 * @param isForbidden
	 */
	public void updForbiddenByInstId(String instId, Integer isForbidden) {
		update("updForbiddenByInstId", instId, b().a("isForbidden", isForbidden).a("id", instId).p());
	}

	/**
	 * 移除流程定义Key删除测试的流程实例
	 *
	 * @param defKey 流程定义Key
	 */
	public void removeTestInstByDefKey(String defKey) {
		// Only instances flagged N for formal are removed, each through remove. So a non-draft
		// test instance takes its whole tree with it.
		List<BpmInstPo> list = bpmInstRepository.findByDefKeyFormal(defKey, "N");
		for (BpmInstPo instance : list) {
			this.remove(instance.getId());
		}
	}

	/**
	 * 批量删除流程实例
	 *
	 * @param ids
	 */
	public void removeByIds(String[] ids) {
		if (BeanUtils.isNotEmpty(ids)) {
			for (String id : ids) {

				// The drop log for each id is written before anything is deleted.
				BpmOperUtil.saveInstLog(BpmOperTypeEnum.DROP_INST, ContextUtil.getCurrentUserId(), "", id);

				// As in remove, the top instance and all its descendants are gathered. Here,
				// though, the engine executions are deleted before removeCascade runs.
				IBpmProcInst topInstance = bpmInstRepository.getTopBpmProcInst(id);
				String topInstId = topInstance.getId();

				// 查询所有子流程实例Id列表
				List<String> instIdList = bpmInstRepository.findIdsByParentId(topInstId, true);
				// 流程引擎流程实例ID
				List<String> bpmnInstList = bpmInstRepository.findInstIdsByIds(instIdList);

				// 删除ACT流程执行对象。
				actExecutionDomain.delByInstList(bpmnInstList);
				String topBpmnInstId = topInstance.getBpmnInstId();
				// 删除流程实例数据
				actExecutionDomain.delete(topBpmnInstId);

				removeCascade(instIdList);
			}
		}
	}

	/**
	 * 流程数据备份
	 *
	 * @param procInstId
	 */
	public void createHistory(String procInstId) {
		BpmInstPo po = bpmInstRepository.get(procInstId);
		if (BeanUtils.isNotEmpty(po)) {
			// A missing instance gets no history copy.
			bpmInstDao.createHistory(po);
		}
	}

	/**
	 * 根据defId更新分类
	 *
	 * @param typeId
	 * @param defIds
	 */
	public void updateTypeIdByDefId(String typeId, List<String> defIds) {
		List<BpmInstPo> list = bpmInstRepository.findByDefId(defIds);
		List<String> ids = getIds(list);
		// The matching instance ids serve as the update key, with typeId and defIds passed as
		// parameters.
		update("updateTypeIdByDefId", ids, b().a("typeId", typeId).a("defIds", defIds).p());
	}

	/**
	 * 删除流程实例
	 */
	@Override
	public void delete(String id) {
		// Passes straight to the base delete: only this row goes, with none of the cascade that
		// remove does.
		super.delete(id);
	}

	/**
	 * 流程模拟流程图跑法
	 *
	 * @param flowPathSimulationVo
	 * @return
	 */
	public List<FlowPathSimulationResultVo> flowPaths(FlowPathSimulationVo flowPathSimulationVo) {
		// Returns whatever BpmFlowPathServiceImpl.build computes for the simulation input.
		return bpmFlowPathServiceImpl.build(flowPathSimulationVo);
	}

}
