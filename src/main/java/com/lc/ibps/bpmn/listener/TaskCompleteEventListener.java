/*
 * Finishes the business side of a completed engine task when a TaskCompleteEvent arrives. It reads
 * the TaskFinishCmd that BpmnContextUtil holds for the process instance and loads the matching
 * business task. It then syncs that task's execution ID, records the signature, sends completion
 * notices and writes the operation log. Next it removes assignees and the task, either inline or
 * through the disruptor, and closes the pending approval and execution records. Reject and revoke
 * actions that carry the isCancleNodeBehandTask transit variable also prune executions and tasks
 * at the target node, and callActivityVars_ variables are dropped last.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.FwMessageType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.TaskCompleteEvent;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskCarbonCopy;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.domain.BpmTaskHandled;
import com.lc.ibps.bpmn.fw.entity.BaseFwSignatureParamVo;
import com.lc.ibps.bpmn.fw.entity.FwSignatureParamVo;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmOperNotifyRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.BpmExecUtil;
import com.lc.ibps.bpmn.utils.BpmSignatureUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.FwMessageBuildUtil;
import com.lc.ibps.bpmn.utils.FwNotifyUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

@Service
public class TaskCompleteEventListener implements ApplicationListener<TaskCompleteEvent>, Ordered {
	private static final Logger logger = LoggerFactory.getLogger(TaskCompleteEventListener.class);
	/**
	 * Async removal is used only when this flag is true and DisruptorEngine.isDisruptorInvoke()
	 * also holds. Otherwise delAssignAndTask0 runs on the calling thread.
	 */
	@Value("${bpm.task.remove.async:false}")
	private boolean removeTaskAsync;

	/**
	 * Like every injected collaborator here, this is a lazy proxy that is resolved on first use.
	 * delAssignAndTask still checks it for null and then deletes nothing.
	 */
	@Resource
	@Lazy
	private DisruptorEngine disruptorEngine;

	@Resource
	@Lazy
	private ActExecution actExecutionDomain;
	@Resource
	@Lazy
	private ActExecutionRepository actExecutionRepository;
	@Resource
	@Lazy
	private BpmTask bpmTaskDomain;
	@Resource
	@Lazy
	private BpmTaskHandled bpmTaskHandledDomain;
	@Resource
	@Lazy
	private BpmExecRepository bpmExecRepository;
	@Resource
	@Lazy
	private BpmExec bpmExecDomain;
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;

	@Resource
	@Lazy
	private NatTaskService natTaskService;
	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	@Lazy
	private BpmApprove bpmApproveDomain;
	@Resource
	@Lazy
	private BpmTaskAssign bpmTaskAssignDomain;
	@Resource
	@Lazy
	private NatProInstService natProInstService;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private BpmOperNotifyRepository bpmOperNotifyRepository;
	@Resource
	@Lazy
	private BpmOperNotify bpmOperNotifyDomain;
	@Resource
	@Lazy
	private BpmTaskCarbonCopy bpmTaskCarbonCopy;

	@Resource
	@Lazy
	private BpmTaskChangeRepository bpmTaskChangeRepository;

	@Resource
	@Lazy
	private BpmTaskSignRepository	bpmTaskSignRepository;

	@Resource
	@Lazy
	private BpmTaskChange bpmTaskChangeDomain;

	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;
	/**
	 * When true, procNotify sends through FwNotifyUtil with identities calculated per node. When
	 * false, it uses the older NotifyUtil.procNotify path.
	 */
	@Value("${bpm.message.new-open:true}")
	private boolean isNewMessageOpen;

	/**
	 * Among ordered Spring listeners for the same event, lower values run first, so this listener
	 * runs early.
	 */
	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public void onApplicationEvent(TaskCompleteEvent event) {
		// The event source must be a BpmDelegateTask, or the cast throws. Its instanceId_ variable
		// is the key under which the action command was stored.
		BpmDelegateTask delegateTask = (BpmDelegateTask) event.getSource();
		String instId = (String) delegateTask.getVariable("instanceId_");

		// Assumes the stored command for this instance is a TaskFinishCmd; its task ID is the
		// engine task ID, not the business task ID.
		TaskFinishCmd cmd = (TaskFinishCmd) BpmnContextUtil.getActionCmd(instId);
		String bpmnTaskId = cmd.getTaskId();

		// The lookup runs in the repository's for-update mode, which is switched off straight
		// after, so later queries are not affected.
		bpmTaskRepository.setForUpdate();
		IBpmTask bpmTask = bpmTaskRepository.getByRelateTask(bpmnTaskId);
		bpmTaskRepository.removeForUpdate();
		// With no business task found, the task counts as already processed. The listener aborts
		// before any notice, log or deletion happens.
		if(BeanUtils.isEmpty(bpmTask)){
			throw new BaseException(StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getCode() , StateEnum.ERROR_BPMN_TASK_HAS_BEEN_PROCESSED.getText() );

		}
		// Example: the stored execId is e1 and the engine task now runs in e2, so the row is
		// updated to e2 before later steps read it.
		BpmDelegateTask task=natTaskService.getByTaskId(bpmTask.getTaskId());
		if(BeanUtils.isNotEmpty(task) && StringUtil.isNotBlank(task.getExecutionId())) {
			if(!task.getExecutionId().equals(bpmTask.getExecId())) {
				// 同步任务的执行ID
				bpmTask.setExecId(task.getExecutionId());
				bpmTaskDomain.update((BpmTaskPo)bpmTask);
			}
		}
		// 获取当前节点定义
		IBpmNodeDefine curNode = bpmDefineReader.getNode(bpmTask.getProcDefId(), bpmTask.getNodeId());

		//获取会签前置人
		if (NodeType.SIGNTASK.equals(curNode.getType()) && !delegateTask.getVariables().containsKey("prevNodeUser")) {
			String prev = (String) delegateTask.getVariable("prevUser");
			ContextVariableUtil.INSTANCE.setVariable(delegateTask.getProcessInstanceId(), "prevNodeUser", prev);
		}

		ActionCmd actionCmd=BpmnContextUtil.getActionCmd(instId);
		String skipType=actionCmd.getTransitVars("skipType_");
		// prevUser now holds the user finishing this task, which is what the next sign task will
		// read as its predecessor.
		delegateTask.setVariable("curUser",actionCmd.getCurUser());
		delegateTask.setVariable("prevUser",actionCmd.getCurUser());
		delegateTask.setVariable("typeId",bpmTask.getTypeId());

		// A non-empty skipType_ marks the signature as a skip; all other fields come from the
		// finishing command and the current node.
		FwSignatureParamVo fwSignatureParamVo = Builder.of(FwSignatureParamVo::new)
				.with(BaseFwSignatureParamVo::setActionName, cmd.getActionName())
				.with(BaseFwSignatureParamVo::setActionType, cmd.getActionType())
				.with(BaseFwSignatureParamVo::setPersonId, cmd.getCurUser())
				.with(BaseFwSignatureParamVo::setPersonCode, cmd.getCurAccount())
				.with(BaseFwSignatureParamVo::setPersonName, cmd.getCurUserName())
				.with(BaseFwSignatureParamVo::setInstId, cmd.getInstId())
				.with(FwSignatureParamVo::setCurNode, curNode)
				.with(BaseFwSignatureParamVo::setOpinion, cmd.getApprovalOpinion())
				.with(BaseFwSignatureParamVo::setCompleteDate, new Date())
				.with(BaseFwSignatureParamVo::setSkip, BeanUtils.isNotEmpty(skipType))
				.build();

		// A sign record for the business task turns this into a sign signature and carries its
		// index as the sequence number.
		BpmTaskSignPo  bpmTaskSignPo=bpmTaskSignRepository.getByTaskId(bpmTask.getId(), (Integer) null);
		if (BeanUtils.isNotEmpty(bpmTaskSignPo)) {
			fwSignatureParamVo.setSign(true);
			fwSignatureParamVo.setSignSn(bpmTaskSignPo.getIndex());
		}
		BpmSignatureUtil.fwSignature(fwSignatureParamVo);

		//发送消息
		procNotify(delegateTask);

		// 保存操作日志
		saveLog(cmd, bpmTask);
		// 删除任务办理人员
		delAssignAndTask(bpmnTaskId);
		// 保存审批信息
		updateApprove(cmd,skipType);
		// 更新执行信息
		updateExec(delegateTask, bpmTask, actionCmd);

		bpmTaskChangeDomain.complete(delegateTask, actionCmd.getCurUser());

		// The three reject variants go to reject cleanup and REVOKE goes to revoke cleanup. Any
		// other action type runs neither.
		if(actionCmd!=null && (ActionType.REJECT.equals(cmd.getActionType()) || ActionType.REJECT_TO_PREVIOUS.equals(cmd.getActionType()) || ActionType.REJECT_TO_START.equals(cmd.getActionType())))
		{
			handleRejectedComplete(delegateTask, cmd, actionCmd);
		}
		if(actionCmd != null && (ActionType.REVOKE.equals(cmd.getActionType())))
		{
			handleRevokedComplete(delegateTask, cmd, actionCmd);
		}

		//删除call acitivty 赋值变量
		handleCallActivityVars(delegateTask);

		if (logger.isDebugEnabled()) {
			logger.debug("task complete event listener finished");
		}
	}

	/**
	 * 清理call acitivity 变量
	 *
	 * @param delegateTask
	 */
	private void handleCallActivityVars(BpmDelegateTask delegateTask)
	{
		// Keys are collected first and removed in one call afterwards, so the map is never changed
		// while it is being iterated. With no matching key, an empty set is passed.
		Map<String, Object> vars = delegateTask.getVariables();
		Set<String> set = new HashSet<>();
		for(Iterator<Map.Entry<String,Object>> iterator = vars.entrySet().iterator(); iterator.hasNext();){
			Map.Entry<String,Object> entry = iterator.next();
			if(entry.getKey().startsWith("callActivityVars_"))
			{
				set.add(entry.getKey());
			}
		}
		delegateTask.removeVariables(set);
	}

	/**
	 * The log entry is built from the business task and the finishing command.
	 */
	private void saveLog(TaskFinishCmd cmd, IBpmTask bpmTask) {
		BpmUtil.createBpmOperLog(BpmOperLogBuilder.build(bpmTask, cmd));
	}

	/**
	 * 流程节点办理人通知：
	 * 根据流程定义中的通知模板，通知相关人员
	 *
	 * @param delegateTask
	 */
	public void procNotify(BpmDelegateTask delegateTask) {
		// Resolves the command and business task again by instance ID. It returns silently when
		// the task is gone, so it is called before delAssignAndTask receives the same task ID.
		String procInstId = String.valueOf(delegateTask.getVariable("instanceId_"));
		TaskFinishCmd cmd = (TaskFinishCmd) BpmnContextUtil.getActionCmd(procInstId);
		String bpmnTaskId = cmd.getTaskId();
		IBpmTask bpmTask = bpmTaskRepository.getByRelateTask(bpmnTaskId);

		if(BeanUtils.isEmpty(bpmTask)){
			return;
		}
		Map<String, Object> vars = delegateTask.getVariables();
		// Falls back to the history table when the running instance is missing, for example once
		// the instance has ended.
		BpmInstPo instance = bpmInstRepository.get(procInstId);
		if (BeanUtils.isEmpty(instance)) {
			instance = bpmInstRepository.getHistoryByInstId(procInstId);
		}

		// Adds the node name and engine task ID to the variables map that is handed to the
		// TASK_COMPLETE template.
		vars.put(TemplateVar.NODE_NAME.getKey(), bpmTask.getName());
		vars.put(TemplateVar.TASK_ID.getKey(), bpmnTaskId);

		// 获取消息通知
		BpmOperNotifyPo notifyPo = NotifyUtil.buildNotifyPo(instance, bpmTask.getNodeId(), vars, cmd, TemplateType.TASK_COMPLETE);
		if(isNewMessageOpen){
			FwNotifyUtil.carbonCopyResolution(vars, instance, notifyPo);
			// The identity calculation mode is read from configuration on every call and defaults
			// to FwMessageBuildUtil's FIRST mode.
			String calcType = AppUtil.getProperty("bpm.message.action.complete.identity-calc",String.class, FwMessageBuildUtil.FW_MESSAGE_IDENTITY_CALC_FIRST);
			FwNotifyUtil.notifyNormal(FwMessageType.TASK_COMPLETE.getKey(), bpmTask.getId(),
					FwMessageBuildUtil.getNodeBpmIdentities(instance.getId(), instance.getProcDefId() ,calcType));
		}else{
			// 发消息
			NotifyUtil.procNotify(vars, instance, notifyPo);
		}

		// 抄送到我办任务
		if (BeanUtils.isNotEmpty(notifyPo) && BeanUtils.isNotEmpty(notifyPo.getBpmOperNotifyRecerPoList())) {
			bpmTaskCarbonCopy.carbonCopy(cmd, instance, notifyPo, bpmTask.getNodeId(), bpmTask.getName());
		}

	}

	/**
	 * 驳回完成时，清除执行信息
	 * @param delegateTask
	 * @param cmd
	 * @param actionCmd
	 */
	private void handleRejectedComplete(BpmDelegateTask delegateTask, TaskFinishCmd cmd,ActionCmd actionCmd)
	{
		String instId = (String)delegateTask.getVariable("instanceId_");
		String defId = (String)delegateTask.getVariable("processDefId_");
		String currentNodeId = delegateTask.getTaskDefinitionKey();
		String rejectTargetNodeId = "";
        // The first completed exec at the current node supplies the target node used in the
        // gateway checks below; with none found, the target stays empty.
        BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId,currentNodeId,BpmExecPo.EXEC_STATUS_COMPLETE);
        if(bpmExec != null){
            rejectTargetNodeId = bpmExec.getTargetNode();
        }

		Object isBackCancelObject=actionCmd.getTransitVars("isCancleNodeBehandTask");
		
		Object rejectStart = actionCmd.getTransitVars("handModeNormalRejectStart");
		// Boolean.valueOf yields true only for the text true, in any case, so a missing or other
		// value means no reject to start.
		boolean isRejectStart = rejectStart == null ? false : Boolean.valueOf(rejectStart.toString());
		// Cleanup happens only when the command carries this transit variable; otherwise the
		// method changes nothing.
		if(BeanUtils.isNotEmpty(isBackCancelObject)){
			
			
            String currentExecutionId = delegateTask.getExecutionId();
            String notIncludeExecuteIds = "";
            ActExecutionPo currentExecution = actExecutionRepository.get(currentExecutionId);
            //找到上一层的execution，需要设置执行id，在修改execution的过程中会删除子execution
            String processInstanceId = delegateTask.getProcessInstanceId();//流程实例
            // A non-empty token_ on the task's execution marks a reject inside a split unit. There
            // the parent execution, or its super execution when the parent is missing, becomes the
            // reference point.
            Object objToken = natProInstService.getVariable(currentExecutionId,"token_");
            String currentToken = (objToken != null) ? objToken.toString() : null;
            boolean isMultiInnerReject = false;
            //最小分流单位上的驳回
            if (currentToken != null && !StringUtil.isEmpty(currentToken)) {
            	isMultiInnerReject = true;
            	String parentId = currentExecution.getParentId();//获取上一层
                String superExec = currentExecution.getSuperExec();
                currentExecution = actExecutionRepository.get(parentId);
                currentExecution = Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
                // Example: task execution e3 with parent e2 gives the list "e3,e2". These
                // executions are spared by the deletion below.
                notIncludeExecuteIds = StringUtil.build(currentExecutionId, ",", currentExecution.getId());
                
                // A multi-instance gateway between the target and current node sends the reject
                // down the full restart path. It also records the parent execution as
                // rejectAfterExecutionId on the command.
                boolean hasMultiGateway = BpmExecUtil.hasMultiGatewayByBetweenNode(bpmExec,defId,rejectTargetNodeId,currentNodeId);
                //如果中间的多实例网关，依然是按照原来的重启
                if(hasMultiGateway){
                	isMultiInnerReject = false;
                	cmd.addTransitVars("rejectAfterExecutionId", currentExecution.getId());
                }

                //支持多分流单位，再上一层的跳转
                parentId = currentExecution.getParentId();//获取上一层
                superExec = currentExecution.getSuperExec();
                currentExecution = actExecutionRepository.get(parentId);
                currentExecution = Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
                // After these two steps notIncludeExecuteIds holds three IDs, for example
                // "e3,e2,e1": the task's execution, its parent and the grandparent, when there is one.
                if(Objects.nonNull(currentExecution)){
                	notIncludeExecuteIds = StringUtil.build(notIncludeExecuteIds, ",", currentExecution.getId());
                }
            } else {
                // 指定从父亲节点重启
                currentExecution.setParentId(processInstanceId);
                actExecutionDomain.update(currentExecution);

                //网关上不能驳回
                boolean hasGateway = BpmExecUtil.hasAndOrGateway(instId,rejectTargetNodeId,currentNodeId);
                if(hasGateway){
                	cmd.addTransitVars("rejectAfterExecutionId", currentExecution.getId());
                }
            }

            // String.valueOf turns a missing targetNodeId into the text null, which is then used
            // as the node ID.
            String targetNodeId=String.valueOf((Object)actionCmd.getTransitVars("targetNodeId"));
            // Inside a split unit, and when not rejecting to start, only exec records at the
            // target are removed, because executions must survive.
            if(isMultiInnerReject && !isRejectStart){
            	//对于包括中间的网关在内多实例驳回,不能删除execution，只用删除bpmexec节点
        		bpmExecDomain.removeBpmExec(instId, targetNodeId);
            } else {
            	// When no exclusions were gathered, the task's own execution is still kept from
            	// deletion.
            	if(notIncludeExecuteIds.equals("")){
                    notIncludeExecuteIds = currentExecutionId;
                }
                //删除以下执行信息
                actExecutionDomain.delByInstIdExecNodeId(instId,targetNodeId,notIncludeExecuteIds); 
                // 删除以下待办列表
                bpmTaskDomain.delByInstIdExecNodeId(instId, targetNodeId);
                // 根据任务ID获取实例
                String taskId = delegateTask.getId();
                // The exec record is fetched by the engine task ID here, and fetching, closing and
                // saving happen in that order. Status code 2 is written, and interpose is 1 or 0
                // from the command.
                BpmExecPo execPo = bpmExecRepository.getByTaskId(taskId);
                execPo.setEndTime(new Date());
                execPo.setExerId(cmd.getCurUser());
                execPo.setExecStatus((short) 2);
                if (cmd.isInterpose()) {
                    execPo.setInterpose((short) 1);
                } else {
                    execPo.setInterpose((short) 0);
                }
                bpmExecDomain.update(execPo);
            }
			//清理令牌
			actionCmd.getTransitVars().remove("isCancleNodeBehandTask");
		}
	}

	/**
	 * 撤回完成时，清除执行信息
	 * @param delegateTask
	 * @param cmd
	 * @param actionCmd
	 */
	private void handleRevokedComplete(BpmDelegateTask delegateTask, TaskFinishCmd cmd,ActionCmd actionCmd)
	{
		String instId = (String)delegateTask.getVariable("instanceId_");
		String defId = (String)delegateTask.getVariable("processDefId_");
		String currentNodeId = delegateTask.getTaskDefinitionKey();
		String revokeTargetNodeId = "";
        // Mirrors the reject handling step for step, with different defaults, fields and status,
        // as noted below.
        BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(instId,currentNodeId,BpmExecPo.EXEC_STATUS_COMPLETE);
        if(bpmExec != null){
            revokeTargetNodeId = bpmExec.getTargetNode();
        }

		Object isBackCancelObject=actionCmd.getTransitVars("isCancleNodeBehandTask");
		
		Object revokeNormal = actionCmd.getTransitVars("handModeNormalRevoke");
		// Unlike the reject flag, a missing handModeNormalRevoke defaults to true. Then even a
		// revoke inside a split unit takes the full deletion path unless the flag is explicitly
		// false.
		boolean isRevokeNormal = revokeNormal == null ? true : Boolean.valueOf(revokeNormal.toString());
		if(BeanUtils.isNotEmpty(isBackCancelObject)){

            String currentExecutionId = delegateTask.getExecutionId();
            String notIncludeExecuteIds = "";
            ActExecutionPo currentExecution = actExecutionRepository.get(currentExecutionId);
            //找到上一层的execution，需要设置执行id，在修改execution的过程中会删除子execution
            String processInstanceId = delegateTask.getProcessInstanceId();//流程实例
            Object objToken = natProInstService.getVariable(currentExecutionId,"token_");
            String currentToken = (objToken != null) ? objToken.toString() : null;
            boolean isMultiInnerRevoke = false;
            //最小分流单位上的撤回
            if (currentToken != null && !StringUtil.isEmpty(currentToken)) {
            	isMultiInnerRevoke = true;
            	String parentId = currentExecution.getParentId();//获取上一层
                String superExec = currentExecution.getSuperExec();
                currentExecution = actExecutionRepository.get(parentId);
                currentExecution = Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
                notIncludeExecuteIds = StringUtil.build(currentExecutionId, ",", currentExecution.getId());
                
                boolean hasMultiGateway = BpmExecUtil.hasMultiGatewayByBetweenNode(bpmExec,defId,revokeTargetNodeId,currentNodeId);
                //如果中间的多实例网关，依然是按照原来的重启
                if(hasMultiGateway){
                	isMultiInnerRevoke = false;
                	// Revoke stores the same rejectAfterExecutionId key that reject uses.
                	cmd.addTransitVars("rejectAfterExecutionId", currentExecution.getId());
                }

                //支持多分流单位，再上一层的跳转
                parentId = currentExecution.getParentId();//获取上一层
                superExec = currentExecution.getSuperExec();
                currentExecution = actExecutionRepository.get(parentId);
                currentExecution = Optional.ofNullable(currentExecution).orElse(actExecutionRepository.get(superExec));
                // A missing grandparent is tolerated, and the exclusion list then keeps only two IDs.
                if(Objects.nonNull(currentExecution)){
                	notIncludeExecuteIds = StringUtil.build(notIncludeExecuteIds, ",", currentExecution.getId());
                }
            } else {
                // 指定从父亲节点重启
                currentExecution.setParentId(processInstanceId);
                currentExecution.setSuperExec(processInstanceId);
                actExecutionDomain.update(currentExecution);

                //网关上不能撤回
                boolean hasGateway = BpmExecUtil.hasAndOrGateway(instId,revokeTargetNodeId,currentNodeId);
                if(hasGateway){
                	cmd.addTransitVars("rejectAfterExecutionId", currentExecution.getId());
                }
            }

            String targetNodeId=String.valueOf((Object)actionCmd.getTransitVars("targetNodeId"));
            if(isMultiInnerRevoke && !isRevokeNormal){
            	//对于包括中间的网关在内多实例驳回,不能删除execution，只用删除bpmexec节点
        		bpmExecDomain.removeBpmExec(instId, targetNodeId);
            } else {
            	if(notIncludeExecuteIds.equals("")){
                    notIncludeExecuteIds = currentExecutionId;
                }
                //删除以下执行信息
                actExecutionDomain.delByInstIdExecNodeId(instId,targetNodeId,notIncludeExecuteIds); 
                // 删除以下待办列表
                bpmTaskDomain.delByInstIdExecNodeId(instId, targetNodeId);
                // 根据任务ID获取实例
                String taskId = delegateTask.getId();
                BpmExecPo execPo = bpmExecRepository.getByTaskId(taskId);
                execPo.setEndTime(new Date());
                execPo.setExerId(cmd.getCurUser());
                // The closed record gets the revoke status constant rather than the reject's code.
                execPo.setExecStatus(BpmExecPo.EXEC_STATUS_REVOKE);
                if (cmd.isInterpose()) {
                    execPo.setInterpose((short) 1);
                } else {
                    execPo.setInterpose((short) 0);
                }
				bpmExecDomain.update(execPo);
            }
			//清理回退参数
			actionCmd.getTransitVars().remove("isCancleNodeBehandTask");
		}
	}
	/**
	 * Looks up the exec record by business task ID and ends with no change when none exists.
	 */
	private void updateExec(BpmDelegateTask delegateTask, IBpmTask bpmTask, ActionCmd cmd) {
		BpmExecPo currExecPo = bpmExecRepository.getByTaskId(bpmTask.getId());
		if (BeanUtils.isEmpty(currExecPo)) {
			return;
		}
		// 记录当前执行ID，供后续节点作为父执行
		String parentExecId = currExecPo.getId();
		// parentExecId_ is stored on the engine execution for every action type, before the
		// APPROVE filter below.
		ContextVariableUtil.INSTANCE.setVariable(delegateTask.getExecutionId(), "parentExecId_", parentExecId);
		if (!(cmd instanceof TaskFinishCmd)){
			return;
		}
		TaskFinishCmd finishCmd = (TaskFinishCmd) cmd;
		// Only a TaskFinishCmd whose action is APPROVE goes on to close the exec record here.
		if (!ActionType.APPROVE.equals(finishCmd.getActionType())){
			return;
		}
		
		Object tokenObj = ContextVariableUtil.INSTANCE.getVariable(delegateTask.getExecutionId(), "token_");
		String token=tokenObj==null?null:tokenObj.toString();
		if(token==null){
			BpmDelegateTask task=natTaskService.getByTaskId(bpmTask.getTaskId());
			if(BeanUtils.isNotEmpty(task)) {
				token=task.getVariable("token_")==null?null:task.getVariable("token_").toString();
			}
		}

		if (BeanUtils.isEmpty(currExecPo)){
			return;
		}
		// Closes the record as complete with the finishing user, and interpose is 1 or 0.
		currExecPo.setEndTime(new Date());
		currExecPo.setExerId(finishCmd.getCurUser());
		currExecPo.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		if(finishCmd.isInterpose()){
			currExecPo.setInterpose((short)1);
		}else{
			currExecPo.setInterpose((short)0);
		}
		String skipType=cmd.getTransitVars("skipType_");
		// A skip for lack of a user leaves the record with no executor.
		if(SkipRes.SKIP_EMPTY_USER.equals(skipType)) {
			currExecPo.setExerId(null);
		}
		bpmExecDomain.update(currExecPo);
	}
	private void updateApprove(TaskFinishCmd cmd,String skipType) {
		boolean isSkip=BeanUtils.isNotEmpty(skipType);
		// Only a pending approval for the engine task is updated; with none, nothing changes.
		BpmApprovePo bpmApprovePo = bpmApproveRepository.getByTaskId(cmd.getTaskId(), NodeStatus.PENDING.getKey());
		if (bpmApprovePo == null) {
			return;
		}
		String user = cmd.getCurUser();
		bpmApprovePo.setStatus(getStatus(cmd,isSkip));
		bpmApprovePo.setCompleteTime(new Date());
		// 耗时毫秒
		long durMs = bpmApprovePo.getCompleteTime().getTime() - bpmApprovePo.getCreateTime().getTime();
		bpmApprovePo.setDurMs(durMs);
		
		// An empty-user skip blanks both auditor and auditor name. Otherwise the auditor is the
		// current user, or "-1" when there is none, and the name is left unchanged.
		if(isSkip && SkipRes.SKIP_EMPTY_USER.equals(skipType)) {
			bpmApprovePo.setAuditor("");
		    bpmApprovePo.setAuditorName("");
		}else {
			String userId = "-1";
	         if (user != null) {
	             userId = user;
	         }
	         bpmApprovePo.setAuditor(userId);
		}
		String opinion = cmd.getApprovalOpinion();
		// Each known skip type replaces the submitted opinion with its fixed text; any other skip
		// type keeps it.
		if(isSkip) {
			if(SkipRes.SKIP_FIRST.equals(skipType)) {
				opinion=SkipRes.SKIP_FIRST_OPINION;
			}else if(SkipRes.SKIP_EMPTY_USER.equals(skipType)){
				opinion=SkipRes.SKIP_EMPTY_USER_OPINION;
			}else if(SkipRes.SKIP_SAME_USER.equals(skipType)){
				opinion=SkipRes.SKIP_SAME_USER_OPINION;
			}
		}
		// Interpose is set only when true; otherwise the stored value stays as loaded.
		if(cmd.isInterpose()){
			bpmApprovePo.setInterpose(Short.valueOf("1"));
		}
		bpmApprovePo.setOpinion(opinion);
		bpmApproveDomain.update(bpmApprovePo);
	}

	/**
	 * Skipped approvals get the SKIP status key, and all others take the command's action name as
	 * their status.
	 */
	private String getStatus(TaskFinishCmd cmd,boolean isSkip) {
	    if(isSkip) {
	          return NodeStatus.SKIP.getKey();
	    }
		return cmd.getActionName();
	}

	private void delAssignAndTask(final String taskId) {
		// When the engine is null, the method returns without removing assignees or the task.
		if (removeTaskAsync && DisruptorEngine.isDisruptorInvoke()) {
			DisruptorModel<String> model = new DisruptorModel<>();
			if (disruptorEngine == null) {
				return;
			}
			// The context is captured here on the calling thread so the handler thread can restore
			// it and see the same current user.
			ContextModelVo vo = ContextUtil.getContextVo();
			Function<String, Void> execution = (String taskId0) -> {
				if (StringUtil.isBlank(taskId0)) {
					return null;
				}
				try {
					ContextUtil.setContextVo(vo);
					// With tenants enabled, the handler switches to the tenant's real data source
					// alias before deleting, and only when that alias is not blank.
					if (TenantUtil.isTenantEnabled()) {
						String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
						if(StringUtil.isNotBlank(dsAlias)) {
							DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
							TenantContext.setTenantDsAlias(dsAlias);
						}
					}
					delAssignAndTask0(taskId0);
				} catch (Exception e) {
					// Failures are logged and swallowed, so the caller never learns that the
					// deletion failed.
					logger.error("流程任务删除失败:{}", e.getMessage(), e);
					return null;
				} finally {
					// Thread-local context, tenant and data source are cleared on the worker
					// thread so they do not leak into the next event it handles.
					ContextUtil.cleanAll();
					TenantContext.clear();
					DbContextHolder.clearDataSource();
				}
				return null;
			};
			// The logging MDC is copied into the model so the handler's log lines keep the
			// caller's context.
			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);
			model.setExecutionInput(taskId);
			disruptorEngine.publishEvent(model);
		} else {
			delAssignAndTask0(taskId);
		}
	}

	/**
	 * Assignees are removed first, then a handled record is made for the current user unless one
	 * exists, and the task is deleted last. In the async path, the current user comes from the
	 * restored context.
	 */
	private void delAssignAndTask0(final String taskId) {
		// 删除任务办理人
		bpmTaskAssignDomain.delByTask(taskId);
		//设置已办
		bpmTaskHandledDomain.createIfAbsent(taskId, ContextUtil.getCurrentUserId());
		// 删除任务
		bpmTaskDomain.delete(taskId);
	}
}
