/*
 * Hooks BPM bookkeeping into the Activiti engine. During parsing it registers itself and two
 * method-reference listeners, then reacts to the engine callbacks on the calling thread. State
 * crosses calls in three places. A thread-local start callback is set before the engine starts an
 * instance. Communication variables and per-instance action commands are held in BpmnContextUtil.
 * Parent execution record ids are kept per execution through ContextVariableUtil. Order matters:
 * the callback must be set before starting, a call activity must publish its variables before the
 * child starts, and a gateway must store its record before the next node's records read it as
 * their parent.
 */
package com.lc.ibps.bpmn.core.engine.nat;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.event.ProcStartEvent;
import com.lc.ibps.bpmn.api.event.TaskCompleteEvent;
import com.lc.ibps.bpmn.api.event.TaskNotifyEvent;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskActionServiceImpl;
import com.lc.ibps.bpmn.utils.FwNotifyUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.CallActivity;
import org.activiti.bpmn.model.ExclusiveGateway;
import org.activiti.bpmn.model.Process;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.delegate.VariableScope;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.parse.BpmnParseHandler;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 引擎的全局监听器：解析流程时（在引擎自己的解析之后）挂到每个流程和每个用户任务上，
 * 在引擎的时刻、在调用者的线程上做BPM一侧的事：
 * <ul>
 * <li>流程开始：以引擎实例ID调用启动时交来的 processInstanceFunction（只对启动的那个实例），发布 ProcStartEvent；</li>
 * <li>调用活动开始：以父流程的变量和命令设置通信变量（BpmnContextUtil），供随即启动的子流程读取，子流程开始后清除；</li>
 * <li>任务创建：保存任务（BpmTaskActionServiceImpl.create），按节点的人员设置给出候选人，记一条待审批的审批记录，
 * 把任务记入本次操作的上下文，发布 TaskNotifyEvent；会签任务的候选人只是它的会签人，并记一条会签投票记录；
 * 每个任务（会签的每个执行人的任务也是）记一条执行记录；</li>
 * <li>经过分支网关：记一条已完成的执行记录，交给后续节点作为上一执行记录；</li>
 * <li>任务完成：由办理（finishTask，含跳过）完成本任务时发布 TaskCompleteEvent，会签任务记下投票；</li>
 * <li>任务删除：删除任务（BpmTaskActionServiceImpl.remove）；</li>
 * <li>流程结束（不是被删除）：发布操作类型为 OTHER、通知发起人的 TaskNotifyEvent，按流程的抄送设置（不带节点的通知记录）发送抄送，
 * 流程实例转入历史。</li>
 * </ul>
 */
@Component
public class BpmEngineListener implements BpmnParseHandler, ExecutionListener, TaskListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Process variable holding the BPM instance id. It is used to find the instance's action
	 * command and is passed on to child processes.
	 */
	private static final String INSTANCE_ID = "instanceId_";

	/**
	 * Key under which gatewayPassed stores its execution record id in the per-execution context.
	 * newExec reads it back.
	 */
	private static final String PARENT_EXEC_ID = "parentExecId_";

	/**
	 * 会签任务中会签人的变量名，XML的多实例设置未给出 elementVariable 时用
	 */
	private static final String SIGNER = "signer_";

	/**
	 * 流程实例发起人的人员计算设置
	 */
	private static final Map<String, Object> STARTER = Collections.singletonMap("pluginType", "starter");

	/**
	 * 调用活动从父流程变量中（有值时）传给子流程的通信变量
	 */
	private static final String[] COMMU_VARS = { INSTANCE_ID, "businessKey_", "subject_", "assignee", "form_type_", "form_identity_" };

	/**
	 * 本线程正在启动的流程实例的 processInstanceFunction，由流程开始时取走
	 */
	private static final ThreadLocal<CreateInstanceService> INSTANCE_FUNCTION = new ThreadLocal<>();

	@Resource
	@Lazy
	private TaskService taskService;
	@Resource
	@Lazy
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	@Lazy
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private BpmIdentityService bpmIdentityService;
	@Resource
	@Lazy
	private BpmIdentityExtractService bpmIdentityExtractService;
	@Resource
	@Lazy
	private BpmTaskAssign bpmTaskAssign;
	@Resource
	@Lazy
	private BpmApprove bpmApprove;
	@Resource
	@Lazy
	private BpmTaskSign bpmTaskSign;
	@Resource
	@Lazy
	private BpmTaskSignRepository bpmTaskSignRepository;
	@Resource
	@Lazy
	private IBpmUserCalcPlugin bpmUserCalcPlugin;
	@Resource
	@Lazy
	private BpmExec bpmExec;
	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;

	/**
	 * 设置本线程下一个开始的流程实例的 processInstanceFunction，传入null即清除。
	 */
	static void setInstanceFunction(CreateInstanceService function) {
		// remove() drops the thread's entry instead of keeping a null in it.
		if (function == null) {
			INSTANCE_FUNCTION.remove();
		} else {
			INSTANCE_FUNCTION.set(function);
		}
	}

	@Override
	public Collection<Class<? extends BaseElement>> getHandledTypes() {
		// parse treats any element that is not one of the first three types as a UserTask.
		return Arrays.asList(Process.class, UserTask.class, ExclusiveGateway.class, CallActivity.class);
	}

	@Override
	public void parse(BpmnParse bpmnParse, BaseElement element) {
		ProcessDefinitionEntity definition = bpmnParse.getCurrentProcessDefinition();
		if (element instanceof Process) {
			// The same object listens to both start and end, and notify tells them apart by event
			// name.
			definition.addExecutionListener(ExecutionListener.EVENTNAME_START, this);
			definition.addExecutionListener(ExecutionListener.EVENTNAME_END, this);
			return;
		}
		if (element instanceof ExclusiveGateway) {
			// Method references give gateways and call activities their own handlers, apart from
			// the process-level notify.
			definition.findActivity(element.getId()).addExecutionListener(ExecutionListener.EVENTNAME_END, this::gatewayPassed);
			return;
		}
		if (element instanceof CallActivity) {
			definition.findActivity(element.getId()).addExecutionListener(ExecutionListener.EVENTNAME_START, this::callActivityStarted);
			return;
		}
		TaskDefinition taskDefinition = definition.getTaskDefinitions().get(element.getId());
		taskDefinition.addTaskListener(TaskListener.EVENTNAME_CREATE, this);
		taskDefinition.addTaskListener(TaskListener.EVENTNAME_COMPLETE, this);
		taskDefinition.addTaskListener(TaskListener.EVENTNAME_DELETE, this);
		// Only a multi-instance behaviour marks a sign node. A plain user task skips signer
		// handling.
		ActivityBehavior behavior = bpmnParse.getCurrentScope().findActivity(element.getId()).getActivityBehavior();
		if (behavior instanceof MultiInstanceActivityBehavior) {
			handleSigners((MultiInstanceActivityBehavior) behavior, element.getId());
		}
	}

	/**
	 * 会签节点：引擎为节点的每个会签人建一个任务。会签人由节点的人员设置给出，XML中多实例的集合与次数不用，完成条件照用。
	 */
	private void handleSigners(MultiInstanceActivityBehavior behavior, String nodeId) {
		// Cardinality and collection variable are cleared so that the engine takes its element
		// list only from the Signers expression.
		behavior.setLoopCardinalityExpression(null);
		behavior.setCollectionVariable(null);
		behavior.setCollectionExpression(new Signers(nodeId));
		// An element variable named in the XML is kept. Otherwise signer_ is used, and createSign
		// reads the signer through whichever name is set.
		if (behavior.getCollectionElementVariable() == null) {
			behavior.setCollectionElementVariable(SIGNER);
		}
	}

	@Override
	public void notify(DelegateExecution execution) {
		// Only start and end are registered on the process, so every non-start event is handled as
		// end.
		if (ExecutionListener.EVENTNAME_START.equals(execution.getEventName())) {
			processStarted(execution);
		} else {
			processEnded(execution);
		}
	}

	@Override
	public void notify(DelegateTask delegateTask) {
		String eventName = delegateTask.getEventName();
		if (TaskListener.EVENTNAME_CREATE.equals(eventName)) {
			taskCreated(delegateTask);
		} else if (TaskListener.EVENTNAME_COMPLETE.equals(eventName)) {
			taskCompleted(delegateTask);
		} else {
			// Delete is the only other task event registered in parse.
			bpmTaskActionService.remove(delegateTask.getId());
		}
	}

	private void processStarted(DelegateExecution execution) {
		CreateInstanceService function = INSTANCE_FUNCTION.get();
		// Only the first process that starts on this thread after setInstanceFunction gets the
		// callback. Child processes started later in the same call find the slot empty.
		if (function != null) {
			// Removed before create runs, so even if the callback throws, it cannot be used again
			// for a later start.
			INSTANCE_FUNCTION.remove();
			// 启动服务启动的不是子流程：丢弃出错的调用活动可能留下的通信变量
			BpmnContextUtil.setCommuVars(null);
			function.create(execution.getProcessInstanceId());
		}
		AppUtil.publishEvent(new ProcStartEvent(new DefaultBpmDelegateExecution(execution)));
		// Cleared after the start event so that a child process uses its parent's variables only
		// once.
		BpmnContextUtil.setCommuVars(null);
	}

	/**
	 * 引擎执行调用活动、启动子流程之前：父流程的通信变量和命令的当前用户成为通信变量。
	 */
	private void callActivityStarted(DelegateExecution execution) {
		// Example: a parent with instanceId_ i1 and subject_ S but no assignee yields
		// {instanceId_=i1, subject_=S, curUser=…}. Null variables are left out.
		Map<String, Object> commuVars = new HashMap<>();
		for (String name : COMMU_VARS) {
			Object value = execution.getVariable(name);
			if (value != null) {
				commuVars.put(name, value);
			}
		}
		// Requires an action command registered for the parent instance in BpmnContextUtil.
		commuVars.put("curUser", BpmnContextUtil.getActionCmd((String) execution.getVariable(INSTANCE_ID)).getCurUser());
		BpmnContextUtil.setCommuVars(commuVars);
	}

	/**
	 * The notice goes out while the instance row is still running; the instance then moves to
	 * history, where the engine instance, already ending, is left to the engine.
	 */
	private void processEnded(DelegateExecution execution) {
		// 删除时引擎也可能在下级执行（如调用活动上的）上通知流程结束，删除原因只在流程实例上
		if (((ExecutionEntity) execution).getProcessInstance().getDeleteReason() != null) {
			return;
		}
		String instId = (String) execution.getVariable(INSTANCE_ID);
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		// With no command in context, no notice is sent, but the carbon copy and the move to
		// history still happen.
		if (cmd != null) {
			NotifyTaskModel model = buildNotifyModel(ActionType.OTHER, instId, execution.getCurrentActivityId(), cmd);
			// Recipients come from the starter calculation over the instance variables, not from
			// any task's candidates.
			model.setIdentitys(bpmUserCalcPlugin.queryByCalc(STARTER, execution.getVariables()));
			AppUtil.publishEvent(new TaskNotifyEvent(model));
		}
		BpmOperNotifyPo notifyPo = new BpmOperNotifyPo();
		notifyPo.setProcInstId(instId);
		FwNotifyUtil.carbonCopyResolution(execution.getVariables(), bpmInstRepository.get(instId), notifyPo);
		bpmProcInstService.endProcInst(instId);
	}

	private void taskCreated(DelegateTask delegateTask) {
		// Saved first and then read back, so the steps below work from the stored row with its BPM
		// instance and definition ids.
		bpmTaskActionService.create(new DefaultBpmDelegateTask(delegateTask, taskService));
		BpmTaskPo task = bpmTaskRepository.get(delegateTask.getId());
		String instId = task.getProcInstId();
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);

		// Passing a null instance id makes the candidates come from the node's user settings,
		// evaluated on the task variables, rather than from existing pending tasks.
		List<BpmIdentity> candidates = bpmIdentityService.findByDefIdNodeIdData(delegateTask.getVariables(), cmd == null ? null : cmd.getCurUser(),
				task.getProcDefId(), null, task.getNodeId(), true, false);
		ActivityBehavior behavior = ((ExecutionEntity) delegateTask.getExecution()).getActivity().getActivityBehavior();
		if (behavior instanceof MultiInstanceActivityBehavior) {
			// For a sign task the list narrows to its one signer. The candidates, the approval
			// record and the notice then all name only that person.
			candidates = createSign(delegateTask, task, (MultiInstanceActivityBehavior) behavior, candidates);
		}
		bpmTaskAssign.addCandidate(task, candidates);
		createApprove(task, candidates);
		createExec(task, delegateTask);
		BpmnContextUtil.addTask(instId, task);

		// Without a command no notice is sent, but the task and its records are already saved at
		// this point.
		if (cmd != null) {
			NotifyTaskModel model = buildNotifyModel(getNotifyActionType(cmd), instId, task.getNodeId(), cmd);
			model.setTaskId(task.getId());
			// Candidates are expanded to users, so organisation candidates notify their members.
			model.setIdentitys(bpmIdentityExtractService.extractUser(bpmIdentityExtractService.extractBpmIdentity(candidates)));
			AppUtil.publishEvent(new TaskNotifyEvent(model));
		}
	}

	private void taskCompleted(DelegateTask delegateTask) {
		ActionCmd cmd = BpmnContextUtil.getActionCmd((String) delegateTask.getVariable(INSTANCE_ID));
		// Other tasks that the engine completes during the same call, such as sibling sign tasks,
		// publish no event and record no vote.
		if (cmd instanceof TaskFinishCmd && delegateTask.getId().equals(((TaskFinishCmd) cmd).getTaskId())) {
			AppUtil.publishEvent(new TaskCompleteEvent(new DefaultBpmDelegateTask(delegateTask, taskService)));
			vote((TaskFinishCmd) cmd);
		}
	}

	/**
	 * 会签任务：候选人只是本任务的会签人；记下会签人的投票记录，批次为节点的本轮会签（多实例的执行），序号为会签人的序号。
	 */
	private List<BpmIdentity> createSign(DelegateTask delegateTask, BpmTaskPo task, MultiInstanceActivityBehavior behavior, List<BpmIdentity> candidates) {
		String signer = (String) delegateTask.getVariable(behavior.getCollectionElementVariable());
		ExecutionEntity execution = (ExecutionEntity) delegateTask.getExecution();
		BpmTaskSignPo sign = new BpmTaskSignPo();
		sign.setTaskId(task.getId());
		sign.setInstId(task.getProcInstId());
		sign.setNodeId(task.getNodeId());
		// Parallel sign executions are concurrent children of one parent, so all their signers
		// share one batch. A sequential sign uses its own execution id.
		sign.setBatch(execution.isConcurrent() ? execution.getParentId() : execution.getId());
		sign.setQualifiedId(signer);
		// The index is read from the behaviour's element index variable, which the engine sets for
		// each instance.
		sign.setIndex((Integer) delegateTask.getVariable(behavior.getCollectionElementIndexVariable()));
		bpmTaskSign.create(sign);
		// Candidates are expanded to users first, so a signer reached through an organisation
		// still matches by user id. If the signer is not among them, the list is empty.
		return bpmIdentityExtractService.extractBpmIdentity(candidates).stream().filter(user -> signer.equals(user.getId())).collect(Collectors.toList());
	}

	/**
	 * 会签人办理会签任务：投票记录记下投票人、投票时间和所办理的动作。
	 */
	private void vote(TaskFinishCmd cmd) {
		// A task that is not a sign task has no sign record, so its completion writes nothing
		// here.
		BpmTaskSignPo sign = bpmTaskSignRepository.getByTaskId(cmd.getTaskId(), (Integer) null);
		if (sign == null) {
			return;
		}
		sign.setVoteId(cmd.getCurUser());
		sign.setVoteTime(new Date());
		// The handled action name, for example agree, is stored as the vote result.
		sign.setSignResult(cmd.getActionName());
		bpmTaskSign.update(sign);
	}

	/**
	 * 任务的审批记录（待审批），可执行人为任务的候选人；办理时更新为办理结果。
	 */
	private void createApprove(BpmTaskPo task, List<BpmIdentity> candidates) {
		BpmApprovePo approve = new BpmApprovePo();
		approve.setProcDefId(task.getProcDefId());
		approve.setProcInstId(task.getProcInstId());
		approve.setTaskId(task.getId());
		approve.setTaskKey(task.getNodeId());
		approve.setTaskName(task.getName());
		// Every new record starts as pending, whatever action created the task.
		approve.setStatus(NodeStatus.PENDING.getKey());
		approve.setCreateTime(new Date());
		// The JSON list of users is the qualfieds field that QualifiedExecutor entries are later
		// read from.
		approve.setQualfieds(JacksonUtil.toJsonString(bpmIdentityExtractService.extractUser(candidates)));
		bpmApprove.create(approve);
	}

	/**
	 * 任务的执行记录（待执行），办理时由 TaskCompleteEventListener.updateExec 更新为完成。
	 */
	private void createExec(BpmTaskPo task, DelegateTask delegateTask) {
		BpmExecPo exec = newExec(task.getProcDefId(), task.getProcInstId(), task.getNodeId(), (ExecutionEntity) delegateTask.getExecution());
		exec.setTaskId(task.getId());
		// 0 marks an unfinished record, whereas gatewayPassed writes EXEC_STATUS_COMPLETE.
		exec.setExecStatus((short) 0);
		bpmExec.create(exec);
	}

	/**
	 * 流程经过分支网关时记一条已完成的执行记录，流向为所走连线的目标节点，并作为后续节点的上一执行记录。
	 */
	private void gatewayPassed(DelegateExecution execution) {
		ExecutionEntity entity = (ExecutionEntity) execution;
		// A gateway has no task, so the definition and instance ids come from the processDefId_
		// and instanceId_ variables.
		BpmExecPo exec = newExec((String) execution.getVariable("processDefId_"), (String) execution.getVariable(INSTANCE_ID), entity.getActivityId(), entity);
		// The transition being taken when the end event fires names the chosen branch.
		exec.setTargetNode(entity.getTransition().getDestination().getId());
		exec.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		// Start and end are equal, since the record is created already finished.
		exec.setEndTime(exec.getCreateTime());
		bpmExec.create(exec);
		// Stored against this execution so that newExec for the next node finds it as the parent.
		ContextVariableUtil.INSTANCE.setVariable(execution.getId(), PARENT_EXEC_ID, exec.getId());
	}

	/**
	 * 流程进入节点的执行记录（未保存）。上一执行记录为上一步交来的 parentExecId_，
	 * 在本执行上，没有时（如会签执行人的子执行）在其上层执行上。
	 */
	private BpmExecPo newExec(String defId, String instId, String nodeId, ExecutionEntity execution) {
		IBpmNodeDefine node = bpmDefineReader.getNode(defId, nodeId);
		BpmExecPo exec = new BpmExecPo();
		exec.setProcDefId(defId);
		exec.setProcInstId(instId);
		exec.setNodeId(nodeId);
		exec.setNodeName(node.getName());
		exec.setNodeType(node.getType().getKey());
		exec.setCreateTime(new Date());
		// Walks up the execution chain until a parent id is found or no parent remains. Example: a
		// sign task's child execution has no entry of its own, so the loop moves to its parent and
		// takes the gateway record id stored there.
		for (ExecutionEntity e = execution; e != null && exec.getParentId() == null; e = e.getParent()) {
			exec.setParentId((String) ContextVariableUtil.INSTANCE.getVariable(e.getId(), PARENT_EXEC_ID));
		}
		return exec;
	}

	/**
	 * 新任务的通知类型：驳回产生的任务为该驳回类型，其余为审批。
	 */
	private ActionType getNotifyActionType(ActionCmd cmd) {
		if (cmd instanceof TaskFinishCmd) {
			ActionType actionType = ((TaskFinishCmd) cmd).getActionType();
			// A task created by any of the three reject types is announced with that type. Any
			// other action, or a start command, is announced as APPROVE.
			if (ActionType.REJECT.equals(actionType) || ActionType.REJECT_TO_START.equals(actionType) || ActionType.REJECT_TO_PREVIOUS.equals(actionType)) {
				return actionType;
			}
		}
		return ActionType.APPROVE;
	}

	private NotifyTaskModel buildNotifyModel(ActionType actionType, String instId, String nodeId, ActionCmd cmd) {
		NotifyTaskModel model = new NotifyTaskModel();
		model.setActionType(actionType);
		model.setProcInstId(instId);
		model.setNodeId(nodeId);
		// Only finish commands carry a task id and opinion. A start command leaves both unset.
		if (cmd instanceof TaskFinishCmd) {
			model.setTaskId(((TaskFinishCmd) cmd).getTaskId());
			model.setOpinion(((TaskFinishCmd) cmd).getApprovalOpinion());
		}
		return model;
	}

	/**
	 * 会签节点的会签人：节点人员设置给出的用户（组织展开为其用户）的ID，按设置的顺序。
	 */
	private class Signers implements Expression {

		private static final long serialVersionUID = 1L;

		private final String nodeId;

		Signers(String nodeId) {
			this.nodeId = nodeId;
		}

		@Override
		public Object getValue(VariableScope scope) {
			// The engine evaluates this when it enters the sign node, before any of the node's
			// tasks exist. That is why it reads the process definition id and variables from the
			// scope.
			ActionCmd cmd = BpmnContextUtil.getActionCmd((String) scope.getVariable(INSTANCE_ID));
			List<BpmIdentity> identities = bpmIdentityService.findByDefIdNodeIdData(scope.getVariables(), cmd == null ? null : cmd.getCurUser(),
					(String) scope.getVariable("processDefId_"), null, nodeId, true, false);
			// Returns user ids in setting order, and the engine creates one task for each id.
			return bpmIdentityExtractService.extractBpmIdentity(identities).stream().map(BpmIdentity::getId).collect(Collectors.toList());
		}

		@Override
		public void setValue(Object value, VariableScope scope) {
			// The signer list is always computed, so any attempt to assign it throws.
			throw new UnsupportedOperationException("The signers of node " + nodeId + " come from its user settings");
		}

		@Override
		public String getExpressionText() {
			return "signers of " + nodeId;
		}
	}
}
