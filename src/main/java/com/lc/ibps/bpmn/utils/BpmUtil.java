/*
 * Gathers runtime helpers used around task handling. Skipping takes two steps: setTaskSkip stores
 * a SkipRes on the task, and finishTask then completes the task as an agreement carrying that skip
 * type. The batch checks load the given tasks in input order and group them by instance and node,
 * by instance, or by parent instance. They record only groups of two or more tasks, as id lists,
 * and add one tip per group; the isBatch methods then look a task up in those groups. Other
 * members resolve notify settings, parent global forms and rule placeholders, and write operation
 * logs and failure records.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.TaskType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmMessageErr;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.ApplicationEvent;

/**
 * 流程运行时的工具方法：任务的转换、跳过与办理，批量办理前的任务分组，规则解析，日志和错误记录。
 */
public class BpmUtil {

	/**
	 * 规则中的占位符，如 {title} 或 {发起人:startorName}，冒号后为变量名
	 */
	private static final Pattern RULE_PATTERN = Pattern.compile("\\{([^{}]+)\\}");

	/**
	 * 把引擎任务转换为流程任务，任务ID与引擎任务ID相同，流程实例的信息取自任务变量 instanceId_ 对应的流程实例。
	 */
	public static BpmTaskPo convertTask(BpmDelegateTask delegateTask) {
		// The instance must exist, because its fields are read below without a null check.
		String instId = (String) delegateTask.getVariable("instanceId_");
		BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		BpmInstPo inst = bpmInstRepository.get(instId);

		BpmTaskPo task = new BpmTaskPo();
		// Both id and taskId are the engine task id.
		task.setId(delegateTask.getId());
		task.setTaskId(delegateTask.getId());
		task.setName(delegateTask.getName());
		task.setNodeId(delegateTask.getTaskDefinitionKey());
		task.setExecId(delegateTask.getExecutionId());
		task.setBpmnInstId(delegateTask.getProcessInstanceId());
		task.setBpmnDefId(delegateTask.getProcessDefinitionId());
		task.setProcInstId(instId);
		task.setProcDefId(inst.getProcDefId());
		task.setProcDefKey(inst.getProcDefKey());
		task.setProcDefName(inst.getProcDefName());
		task.setTypeId(inst.getTypeId());
		task.setSubject(inst.getSubject());
		task.setSummary(inst.getSummary());
		task.setBizForm(inst.getBizForm());
		task.setSysAlias(inst.getSysAlias());
		task.setSysName(inst.getSysName());
		// New tasks start normal and unsuspended, stamped with the current time.
		task.setStatus(TaskType.NORMAL.name());
		task.setSuspendState(BpmTaskPo.UNSUSPEND);
		task.setCreateTime(new Date());
		return task;
	}

	/**
	 * 判断任务是否跳过，结果设置到任务（BpmTaskPo）上。
	 * <p>
	 * 节点设置了执行人为空时跳过且任务没有执行人，为执行人为空跳过；
	 * 流程设置了跳过相同执行人且任务只有一个执行人、就是当前用户，为执行人相同跳过；否则不跳过。
	 * </p>
	 *
	 * @param task 任务
	 * @param curUser 当前用户ID
	 */
	public static void setTaskSkip(IBpmTask task, String curUser) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmIdentityExtractService bpmIdentityExtractService = AppUtil.getBean(BpmIdentityExtractService.class);

		List<BpmIdentity> identities = bpmTaskRepository.findIdentitysByTask(task.getId());
		// Stored identities are extracted before counting, so both skip rules look at the
		// extracted list; no identities give an empty list.
		List<BpmIdentity> users = BeanUtils.isEmpty(identities) ? new ArrayList<>() : bpmIdentityExtractService.extractBpmIdentity(identities);

		IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		IBpmProcDefine<IBpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(task.getProcDefId());
		// The process definition and its extend define must be present, because they are
		// dereferenced directly.
		boolean skipSameUser = procDefine.getBpmProcExtendDefine().getExtendAttributes().isSkipSameUser();

		// A SkipRes is always set, a default one when neither rule applies; the cast below
		// requires the task to be a BpmTaskPo.
		SkipRes skipRes = new SkipRes();
		// The empty-executor rule is checked first and needs the node's local property, so it wins
		// over the same-user rule.
		if (BeanUtils.isNotEmpty(node) && BeanUtils.isNotEmpty(node.getLocalProperties()) && node.getLocalProperties().isSkipExecutorEmpty() && BeanUtils.isEmpty(users)) {
			skipRes = new SkipRes(SkipRes.SKIP_EMPTY_USER);
		} else if (skipSameUser && users.size() == 1 && users.get(0).getId().equals(curUser)) {
			skipRes = new SkipRes(SkipRes.SKIP_SAME_USER);
		}
		((BpmTaskPo) task).setSkipResult(skipRes);
	}

	/**
	 * 以当前用户同意的方式办理跳过的任务，不校验权限；跳过类型随命令传递，用于审批意见。
	 *
	 * @param task 已判断为跳过的任务
	 * @param curUser 当前用户ID
	 * @param step 计时的步骤名
	 * @param stepId 计时的ID
	 */
	public static void finishTask(IBpmTask task, String curUser, String step, String stepId) {
		// Each phase is timed under stepId: one split for building the command and one for
		// finishing it.
		StopWatchUtil.stopAndStartNewLocal(stepId, step, StringUtil.build("finishTask.buildCmd.", task.getId()));
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setTaskId(task.getId());
		cmd.setInstId(task.getProcInstId());
		cmd.setActionName(NodeStatus.AGREE.getKey());
		cmd.setCurUser(curUser);
		// is_skip_task_ goes in as a process variable, while the task object and the skip type
		// travel only as transit variables.
		cmd.addVariable("is_skip_task_", true);
		cmd.addTransitVars("bpmTask_", task);
		// setTaskSkip must have run first, because the skip type is read from the task's
		// SkipResult.
		cmd.addTransitVars("skipType_", task.getSkipResult().getSkipType());

		StopWatchUtil.stopAndStartNewLocal(stepId, step, StringUtil.build("finishTask.finish.", task.getId()));
		AppUtil.getBean(BpmTaskActionService.class).finishTask(cmd);
	}

	/**
	 * 批量处理前找出会签任务：同一流程实例同一会签节点的多个任务为一组，组内的任务要依次处理。
	 * 未设置合并处理（bpm.task.batch.sign 不为 merge）时，每组记一条提示。
	 *
	 * @param signTaskSet 分组结果，key 为实例ID和节点ID
	 * @param taskIds 任务ID
	 * @param errorJoiner 提示信息
	 */
	public static void batchSignValid(Map<String, List<String>> signTaskSet, String[] taskIds, StringJoiner errorJoiner) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		Map<String, List<BpmTaskPo>> groups = new LinkedHashMap<>();
		for (BpmTaskPo task : findTasks(taskIds)) {
			if (isSignTask(bpmDefineReader, task)) {
				// Keys join instance id and node id with a dot, e.g. "i1.n2"; tasks not on a
				// countersign node are ignored here.
				groups.computeIfAbsent(StringUtil.build(task.getProcInstId(), ".", task.getNodeId()), k -> new ArrayList<>()).add(task);
			}
		}
		// The property defaults to "tip"; only "merge" suppresses the tips, and the groups are
		// recorded either way.
		boolean merge = "merge".equals(AppUtil.getProperty("bpm.task.batch.sign", "tip"));
		for (Map.Entry<String, List<BpmTaskPo>> entry : groups.entrySet()) {
			// A lone task on a countersign node is not recorded.
			if (entry.getValue().size() < 2) {
				continue;
			}
			signTaskSet.put(entry.getKey(), toIds(entry.getValue()));
			if (!merge) {
				// The tip quotes the first task's subject and the size of the group.
				errorJoiner.add(StringUtil.build("任务【", entry.getValue().get(0).getSubject(), "】等", entry.getValue().size(), "个任务属于同一会签节点，不能批量处理，请逐个处理；"));
			}
		}
	}

	/**
	 * 批量处理前找出同一流程实例并行分支上的任务（会签任务除外）：同一实例的多个任务为一组，不能批量处理，每组记一条提示。
	 *
	 * @param taskSet 分组结果，key 为实例ID
	 * @param taskIds 任务ID
	 * @param errorJoiner 提示信息
	 */
	public static void batchParallelOrInclusiveGatewayValid(Map<String, List<String>> taskSet, String[] taskIds, StringJoiner errorJoiner) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		Map<String, List<BpmTaskPo>> groups = new LinkedHashMap<>();
		for (BpmTaskPo task : findTasks(taskIds)) {
			if (!isSignTask(bpmDefineReader, task)) {
				// Every instance with two or more non-countersign tasks in the selection forms a
				// group, whatever produced those tasks.
				groups.computeIfAbsent(task.getProcInstId(), k -> new ArrayList<>()).add(task);
			}
		}
		for (Map.Entry<String, List<BpmTaskPo>> entry : groups.entrySet()) {
			if (entry.getValue().size() < 2) {
				continue;
			}
			taskSet.put(entry.getKey(), toIds(entry.getValue()));
			errorJoiner.add(StringUtil.build("任务【", entry.getValue().get(0).getSubject(), "】等", entry.getValue().size(), "个任务属于同一流程的并行分支，不能批量处理，请逐个处理；"));
		}
	}

	/**
	 * 批量处理前找出同一父流程下多个外部子流程实例的任务（会签任务除外）：同一父流程的为一组，不能批量处理，每组记一条提示。
	 *
	 * @param taskSet 分组结果，key 为父流程实例ID
	 * @param taskIds 任务ID
	 * @param errorJoiner 提示信息
	 */
	public static void batchCallActivityValid(Map<String, List<String>> taskSet, String[] taskIds, StringJoiner errorJoiner) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		Map<String, List<BpmTaskPo>> groups = new LinkedHashMap<>();
		Map<String, Set<String>> childInsts = new LinkedHashMap<>();
		for (BpmTaskPo task : findTasks(taskIds)) {
			if (isSignTask(bpmDefineReader, task)) {
				continue;
			}
			BpmInstPo inst = bpmInstRepository.get(task.getProcInstId());
			// Tasks of top-level instances, whose parent id is blank or "0", and tasks of unknown
			// instances are skipped.
			if (BeanUtils.isEmpty(inst) || StringUtil.isBlank(inst.getParentInstId()) || "0".equals(inst.getParentInstId())) {
				continue;
			}
			groups.computeIfAbsent(inst.getParentInstId(), k -> new ArrayList<>()).add(task);
			// Distinct child instances are counted per parent, because several tasks of a single
			// child do not form a group.
			childInsts.computeIfAbsent(inst.getParentInstId(), k -> new HashSet<>()).add(inst.getId());
		}
		for (Map.Entry<String, List<BpmTaskPo>> entry : groups.entrySet()) {
			// Example: t1 and t2 in child c1 and t3 in child c2 under parent p give the group
			// p=[t1,t2,t3]; t1 and t2 alone in c1 give none.
			if (childInsts.get(entry.getKey()).size() < 2) {
				continue;
			}
			taskSet.put(entry.getKey(), toIds(entry.getValue()));
			errorJoiner.add(StringUtil.build("任务【", entry.getValue().get(0).getSubject(), "】等", entry.getValue().size(), "个任务属于同一流程的多个子流程，不能批量处理，请逐个处理；"));
		}
	}

	/**
	 * 任务是否在会签分组中。
	 */
	public static boolean isBatchSign(Map<String, List<String>> signTaskSet, String taskId) {
		return isInGroup(signTaskSet, taskId);
	}

	/**
	 * 任务是否在并行分支分组中。
	 */
	public static boolean isBatchParallelOrInclusiveGateway(Map<String, List<String>> taskSet, String taskId) {
		return isInGroup(taskSet, taskId);
	}

	/**
	 * 任务是否在外部子流程分组中。
	 */
	public static boolean isBatchCallActivity(Map<String, List<String>> taskSet, String taskId) {
		return isInGroup(taskSet, taskId);
	}

	/**
	 * 节点的消息设置：节点有设置时取节点的，否则取流程的；都没有时返回null。
	 *
	 * @param procDefId 流程定义ID
	 * @param nodeId 节点ID，为空时取流程的设置
	 */
	public static String getNotifyType(String procDefId, String nodeId) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		// A node's own non-blank message setting overrides the process setting; a blank one falls
		// through to the process.
		if (StringUtil.isNotBlank(nodeId)) {
			IBpmNodeDefine node = bpmDefineReader.getNode(procDefId, nodeId);
			if (BeanUtils.isNotEmpty(node) && BeanUtils.isNotEmpty(node.getLocalProperties()) && StringUtil.isNotBlank(node.getLocalProperties().getMessageSetting())) {
				return node.getLocalProperties().getMessageSetting();
			}
		}
		IBpmProcDefine<IBpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(procDefId);
		if (BeanUtils.isEmpty(procDefine) || BeanUtils.isEmpty(procDefine.getBpmProcExtendDefine()) || BeanUtils.isEmpty(procDefine.getBpmProcExtendDefine().getExtendAttributes())) {
			// Missing definition parts give null instead of an exception.
			return null;
		}
		return procDefine.getBpmProcExtendDefine().getExtendAttributes().getMessageSetting();
	}

	/**
	 * 上级流程实例的全局表单：从父流程实例起逐级向上，取第一个设置了全局表单的流程定义的表单；没有时返回null。
	 *
	 * @param procInstId 流程实例ID
	 */
	public static IExtForm getParentGlobalForm(String procInstId) {
		BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		BpmInstPo inst = bpmInstRepository.get(procInstId);
		// The search starts at the parent, so the instance's own definition is never consulted; a
		// blank or "0" parent id ends it.
		while (BeanUtils.isNotEmpty(inst) && StringUtil.isNotBlank(inst.getParentInstId()) && !"0".equals(inst.getParentInstId())) {
			inst = bpmInstRepository.get(inst.getParentInstId());
			// A parent id that points to no instance ends the search with null.
			if (BeanUtils.isEmpty(inst)) {
				return null;
			}
			IBpmProcDefine<IBpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(inst.getProcDefId());
			BpmProcExtendDefine extendDefine = (BpmProcExtendDefine) procDefine.getBpmProcExtendDefine();
			// The nearest ancestor with a global form wins.
			if (BeanUtils.isNotEmpty(extendDefine) && BeanUtils.isNotEmpty(extendDefine.getGlobalForm())) {
				return extendDefine.getGlobalForm();
			}
		}
		return null;
	}

	/**
	 * 解析规则：把 {name} 或 {说明:name} 替换为变量 name 的值，变量中没有时取业务数据中的字段值，都没有时为空。
	 *
	 * @param rule 规则，为空时原样返回
	 * @param dataObject 业务数据，可为空
	 * @param vars 变量
	 */
	public static String parseRule(String rule, DataObjectModel dataObject, Map<String, Object> vars) {
		if (StringUtil.isBlank(rule)) {
			return rule;
		}
		Matcher matcher = RULE_PATTERN.matcher(rule);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			// Only the part after the last colon names the variable, so "{Applicant:startor}"
			// reads startor and "{a:b:c}" reads c.
			int index = name.lastIndexOf(':');
			if (index >= 0) {
				name = name.substring(index + 1);
			}
			name = name.trim();
			Object value = null;
			// A key present in vars wins even when its value is null; that value renders as empty
			// and does not fall back to the business data.
			if (BeanUtils.isNotEmpty(vars) && vars.containsKey(name)) {
				value = vars.get(name);
			} else if (BeanUtils.isNotEmpty(dataObject)) {
				value = dataObject.getString(name);
			}
			// quoteReplacement keeps "$" and "\" in values literal; without it, appendReplacement
			// would read them as group references. Example: rule "{title}-{Applicant:startor}"
			// with vars title=Leave and a data field startor=Ann gives "Leave-Ann".
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		// Text after the last placeholder is kept. Braces are not allowed inside a placeholder, so
		// in "{a{b}}" only "{b}" is replaced.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 保存流程操作日志。
	 */
	public static void createBpmOperLog(BpmOperLogPo po) {
		if (StringUtil.isBlank(po.getId())) {
			// An id already set by the caller is kept; otherwise a new unique id is assigned
			// before insertion.
			po.setId(UniqueIdUtil.getId());
		}
		AppUtil.getBean(BpmOperLogDao.class).create(po);
	}

	/**
	 * 发布移除任务待办的事件（如任务转办后）。
	 */
	public static void publishTaskPenddingRemoveEventByTaskId(String taskId) {
		// The event carries only the task id as its source.
		AppUtil.publishEvent(new TaskPenddingRemoveEvent(taskId));
	}

	/**
	 * 保存启动流程或办理任务失败的记录，记录命令的主要数据。
	 *
	 * @param type 操作，如 startProcInst、finishTask
	 * @param procInstCmd 启动命令，办理任务时为空
	 * @param taskCmd 办理命令，启动流程时为空
	 */
	public static void saveBpmExecErr(String type, ProcInstCmd procInstCmd, TaskFinishCmd taskCmd) {
		// The LinkedHashMap keeps keys in the order written, so the stored JSON lists fields in
		// this order.
		Map<String, Object> base = new LinkedHashMap<>();
		String curUser = null;
		if (BeanUtils.isNotEmpty(procInstCmd)) {
			curUser = procInstCmd.getCurUser();
			base.put("curUser", procInstCmd.getCurUser());
			base.put("curUserName", procInstCmd.getCurUserName());
			base.put("instId", procInstCmd.getInstId());
			base.put("procDefId", procInstCmd.getProcDefId());
			base.put("flowKey", procInstCmd.getFlowKey());
			base.put("bpmnDefId", procInstCmd.getBpmnDefId());
			base.put("jumpType", procInstCmd.getJumpType());
			base.put("destination", procInstCmd.getDestination());
			base.put("nodeUsers", procInstCmd.getNodeUsers());
			base.put("dataMode", procInstCmd.getDataMode());
			base.put("businessKey", procInstCmd.getBusinessKey());
			base.put("busData", procInstCmd.getBusData());
		}
		// When both commands are given, task values overwrite the shared keys, and the task
		// command's user becomes the record's creator.
		if (BeanUtils.isNotEmpty(taskCmd)) {
			curUser = taskCmd.getCurUser();
			base.put("curUser", taskCmd.getCurUser());
			base.put("curUserName", taskCmd.getCurUserName());
			base.put("instId", taskCmd.getInstId());
			base.put("taskId", taskCmd.getTaskId());
			// Only IbpsTaskFinishCmd carries a taskIds list.
			if (taskCmd instanceof IbpsTaskFinishCmd) {
				base.put("taskIds", ((IbpsTaskFinishCmd) taskCmd).getTaskIds());
			}
			base.put("actionName", taskCmd.getActionName());
			base.put("approvalOpinion", taskCmd.getApprovalOpinion());
			base.put("jumpType", taskCmd.getJumpType());
			base.put("destination", taskCmd.getDestination());
			base.put("nodeUsers", taskCmd.getNodeUsers());
			base.put("triggerMultiInstance", taskCmd.getTriggerMultiInstance());
			base.put("triggerUsers", taskCmd.getTriggerUsers());
			base.put("backHandMode", taskCmd.getBackHandMode());
			base.put("directHandlerSign", taskCmd.getDirectHandlerSign());
			base.put("dataMode", taskCmd.getDataMode());
			base.put("businessKey", taskCmd.getBusinessKey());
			base.put("busData", taskCmd.getBusData());
		}
		BpmMessageErrPo po = new BpmMessageErrPo();
		po.setType(type);
		po.setBaseMessage(JacksonUtil.toJsonString(base));
		// The tenant is taken from the current tenant context.
		po.setTenantId(TenantContext.getCurrentTenantId());
		po.setCreateBy(curUser);
		po.setCreateTime(new Date());
		AppUtil.getBean(BpmMessageErr.class).create(po);
	}

	/**
	 * 按给定的顺序取任务，不存在的任务略过。
	 */
	private static List<BpmTaskPo> findTasks(String[] taskIds) {
		List<BpmTaskPo> result = new ArrayList<>();
		if (BeanUtils.isEmpty(taskIds)) {
			return result;
		}
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		Map<String, BpmTaskPo> taskMap = new LinkedHashMap<>();
		// Tasks are fetched in one query and then reordered to follow taskIds; ids with no task
		// are dropped, and a repeated id yields its task more than once.
		for (BpmTaskPo task : bpmTaskRepository.findByIds(Arrays.asList(taskIds))) {
			taskMap.put(task.getId(), task);
		}
		for (String taskId : taskIds) {
			if (taskMap.containsKey(taskId)) {
				result.add(taskMap.get(taskId));
			}
		}
		return result;
	}

	private static boolean isSignTask(IBpmDefineReader bpmDefineReader, BpmTaskPo task) {
		IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		// A node missing from the definition does not count as a countersign.
		return BeanUtils.isNotEmpty(node) && NodeType.SIGNTASK.equals(node.getType());
	}

	private static List<String> toIds(List<BpmTaskPo> tasks) {
		List<String> ids = new ArrayList<>();
		for (BpmTaskPo task : tasks) {
			ids.add(task.getId());
		}
		return ids;
	}

	private static boolean isInGroup(Map<String, List<String>> taskSet, String taskId) {
		// A linear scan over the id lists of all groups; the first match returns true.
		for (List<String> ids : taskSet.values()) {
			if (ids.contains(taskId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 移除任务待办的事件，事件源为任务ID。
	 */
	public static class TaskPenddingRemoveEvent extends ApplicationEvent {

		private static final long serialVersionUID = 1L;

		public TaskPenddingRemoveEvent(String taskId) {
			// The task id becomes the event source.
			super(taskId);
		}
	}
}
