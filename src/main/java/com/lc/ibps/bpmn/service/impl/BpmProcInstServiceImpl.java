/*
 * Starts, drafts, suspends, resumes, ends and looks up process instances, and keeps the instance
 * and task rows in step with the engine behind natProInstService. A start builds or reloads a
 * BpmInstPo in getBpmInst and fills the command with the instance id, user and variables. It then
 * puts the command into the BpmnContextUtil context, publishes a PREV start event, asks the engine
 * to start, publishes a POST event and finishes the tasks marked as skippable.
 * CreateInstanceFunction travels in the variables and writes the row once it is handed the
 * engine's instance id. Batch starts and batch suspend or recover run on pooled threads through
 * MultiTaskExecutor, and each worker gets a copy of the caller's context, request attributes and
 * log MDC.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.SystemClock;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.JumpType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.exception.StartFlowException;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.ISystemService;
import com.lc.ibps.common.serv.persistence.entity.SystemPo;
import com.lc.ibps.socket.utils.SocketMessageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 流程实例信息服务。
 *
 */
@Service
@Transactional
public class BpmProcInstServiceImpl implements BpmProcInstService {

	private static final Logger logger = LoggerFactory.getLogger(BpmProcInstServiceImpl.class);

	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;
	@Resource
	@Lazy
	private NatProInstService natProInstService;

	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;

	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;

	@Resource
	@Lazy
	private CurrentContext context;

	@Resource
	@Lazy
	private BpmApprove bpmApprove;

	@Resource
	@Lazy
	private BpmInst bpmInst;

	@Resource
	@Lazy
	private BpmInstHis bpmInstHis;

	@Resource
	@Lazy
	private BpmTask bpmTask;

	@Resource
	@Lazy
	protected ISystemService systemService;

	@Resource
	@Lazy
	private BpmBoService bpmBoService;

	/**
	 * Sets both the batch size in startProcInsts and the size of the pool the batch runs on. It is
	 * 5 when the property is not set.
	 */
	@Value("${com.lc.ibps.bpm.inst.start.thread.count:5}")
	private int startThreadCount;

	/**
	 * Matches placeholders such as $_widget_name# in a mobile field's attr. Group 1 is the field
	 * name: one letter followed by 1 to 17 letters, digits or underscores, so 2 to 18 characters
	 * in all. A one-letter name such as $_widget_a# does not match, so that whole attr is used as
	 * a key.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\$_widget_([A-Za-z]{1}([a-zA-Z0-9_]{1,17}))#");

	/**
	 * <pre>
	 * 功能描述：
	 * 	启动流程实例。
	 * </pre>
	 *
	 * @param procInstCmd
	 * @return
	 */
	@Override
	public IBpmProcInst startProcInst(ProcInstCmd procInstCmd) {
		// A null or empty command is rejected before any id is made or any stopwatch is started.
		if (BeanUtils.isEmpty(procInstCmd)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(), StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getText());
		}
		BpmInstPo instance = null;
		String step = "startProcInst";
		// This unique id keys the thread-local stopwatch for this call. Every later stage is
		// recorded under it and printed in the finally block, so concurrent starts on pooled
		// threads keep their timings apart.
		String stepId = UniqueIdUtil.getId();
		try {
			StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "getBpmInst");
			// isDraft is false, so the instance gets running status. getBpmInst also writes the
			// resolved ProcDefId and FlowKey back onto the command.
			instance = getBpmInst(procInstCmd, false);
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "baseActionCmd");
			// These are read here and written back below on baseActionCmd, which is the same
			// object as procInstCmd after the cast.
			String curUser = procInstCmd.getCurUser();
			String curAccount = procInstCmd.getCurAccount();
			String curUserName = procInstCmd.getCurUserName();
			BaseActionCmd baseActionCmd = (BaseActionCmd) procInstCmd;
			// This is decided from the instance id as it stands after getBpmInst. Blank means the
			// row is inserted, otherwise it is updated. When the command named an id with no
			// stored row, getBpmInst clears that id and reuses it for the new row, so that case
			// also counts as a new row.
			boolean isAdd = StringUtil.isBlank(procInstCmd.getInstId());
			// The row is not written here. The function is passed to the engine among the
			// variables, and its create call stores the row together with the engine's instance
			// id.
			CreateInstanceService execution = new CreateInstanceFunction(instance, isAdd);
			baseActionCmd.addVariable("processInstanceFunction", execution);
			// The command carries the instance id, a newly generated one too, so
			// later handlers see the same id as the row.
			baseActionCmd.setInstId(instance.getId());
			// Transit vars carry the live BpmInstPo to handlers that run later in this start,
			// separate from the engine variables.
			baseActionCmd.addTransitVars("processInstance", instance);
			baseActionCmd.setTenantId(procInstCmd.getTenantId());
			baseActionCmd.setCurUser(curUser);
			baseActionCmd.setCurAccount(curAccount);
			baseActionCmd.setCurUserName(curUserName);
			baseActionCmd.setFormOptions(procInstCmd.getFormOptions());
			baseActionCmd.setVersion(procInstCmd.getVersion());
			// An existing row means the business data handlers run in update mode rather than the
			// default.
			if (!isAdd) {
				BpmCmdVariableUtil.setSaveBusinessDataMode(baseActionCmd, "update");
			}
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "setActionCmd");
			// 设置Context中。
			BpmnContextUtil.setActionCmd(baseActionCmd);
			// 事件：常规流操作之前
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "BpmStartEventPrev");
			// This is published after the command is placed in the context, so PREV listeners can
			// read it from BpmnContextUtil. The engine variables below are not added yet.
			AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.PREV));

			// 在当前环境添加流程实例变量。
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "addVariable");
			// These five variables go to the engine with the start call, so engine-side logic can
			// read the key, subject, ids and flow key of this instance.
			baseActionCmd.addVariable("businessKey_", instance.getBizKey());
			baseActionCmd.addVariable("subject_", instance.getSubject());
			baseActionCmd.addVariable("instanceId_", instance.getId());
			baseActionCmd.addVariable("processDefId_", instance.getProcDefId());
			baseActionCmd.addVariable("flowKey_", instance.getProcDefKey());
			// 跳转类型(JumpType)
			String jumpType = baseActionCmd.getJumpType();
			// 启动流程。
			if (JumpType.COMMON.getKey().equalsIgnoreCase(jumpType)) {
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "natProInstService.startProcInst.0");
				natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
			} else {
				// 未指定目标节点时按默认方式启动，否则跳转到指定节点
				String destination = baseActionCmd.getDestination();
				boolean isDestEmpty = StringUtil.isBlank(destination);
				// A blank destination starts along the default route, the same as COMMON.
				if (isDestEmpty) {
					StopWatchUtil.stopAndStartNewLocal(stepId, step, "natProInstService.startProcInst.1");
					natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
				} else {
					StopWatchUtil.stopAndStartNewLocal(stepId, step, "natProInstService.startProcInst.2");
					// A single given destination is passed as a one-element array of target nodes.
					natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser, new String[] { destination });
				}
			}
			// 事件：常规流操作结束提交
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "BpmStartEventPost");
			// POST is published only after the engine start returns. If the start throws, no POST
			// event is sent and the exception leaves this method after the stopwatch prints.
			AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.POST));
			// 处理跳过任务
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask");
			// Runs last, so the tasks created by the start already exist in the context under this
			// instance id.
			handlerSkipTask(instance, curUser, step, stepId);
		} finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		// This is the object built in getBpmInst. Its bpmnInstId is set only if the engine called
		// create on the function during the start.
		return instance;
	}

	/**
	 * 批量启动
	 */
	public void startProcInst(List<ProcInstCmd> procInstCmds) {
		// Results are discarded. An empty or null list does nothing.
		if (BeanUtils.isEmpty(procInstCmds)) {
			return;
		}
		startProcInsts(procInstCmds);
	}

	public List<IBpmProcInst> startProcInsts(List<ProcInstCmd> procInstCmds) {
		if (BeanUtils.isEmpty(procInstCmds)) {
			return null;
		}
		// 多个线程并发写入，使用同步列表
		final List<IBpmProcInst> list = Collections.synchronizedList(new ArrayList<>());
		if (BeanUtils.isEmpty(procInstCmds)) {
			return list;

		}
		MultiTaskExecutor executor = null;
		String name = "StartInsts";
		// Commands are run in batches of startThreadCount. Each batch runs to completion before
		// the next one is queued.
		int maxCount = startThreadCount;
		int count = 0;
		int remainingCount = procInstCmds.size();

		ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(maxCount);
		executor = new MultiTaskExecutor(name, executorService);
		for (final ProcInstCmd cmd : procInstCmds) {
			BaseActionCmd baseActionCmd = (BaseActionCmd) cmd;
			String businessKey = baseActionCmd.getBusinessKey();
			// Tasks are keyed by business key, so they are named in the executor by that key.
			executor.addTask(businessKey, new Callable<Exception>() {
				@Override
				public Exception call() throws Exception {
					if (logger.isDebugEnabled()) {
						logger.debug("cmd starting,businessKey is {}", businessKey);
					}
					try {
						// Each command starts through this object's own startProcInst on the
						// worker thread. Only non-empty results are collected.
						IBpmProcInst inst = startProcInst(cmd);
						if (BeanUtils.isNotEmpty(inst)) {
							list.add(inst);
						}
					} catch (Exception e) {
						// A failure is returned instead of thrown, so other starts in the batch
						// carry on. A failed command simply does not appear in the returned list.
						return e;
					}
					return null;
				}
			});
			count++;
			remainingCount--;
			// Example with startThreadCount 5 and 12 commands: batches run after the 5th, 10th and
			// 12th command, the last because remainingCount reaches 0. With 3 commands, count
			// never reaches 5, so the single batch runs once remainingCount hits 0.
			if ((count == maxCount && procInstCmds.size() >= maxCount) || remainingCount == 0) {
				// Start, wait, then clear, so the next batch holds only its own tasks. count
				// resets to begin the next group.
				executor.start();
				executor.waitForTasks();
				executor.clearTask();
				count = 0;
			}
		}
		return list;
	}

	/**
	 * Holds the instance row and whether it is new. When create is called with the engine's
	 * instance id, it stores that id on the row and then inserts or updates the row.
	 */
	private static class CreateInstanceFunction implements CreateInstanceService, Serializable {
		private static final long serialVersionUID = 4006368362307718881L;

		private BpmInstPo instance;

		private Boolean isAdd;

		public CreateInstanceFunction(BpmInstPo instance, Boolean isAdd) {
			this.instance = instance;
			this.isAdd = isAdd;
		}

		public void create(String bpmnInstId) {
			instance.setBpmnInstId(bpmnInstId);
			// The bean is fetched at call time because this static nested class has no injected
			// fields.
			BpmInst bpmInst = AppUtil.getBean(BpmInst.class);
			if (isAdd) {
				bpmInst.create(instance);
			} else {
				bpmInst.update(instance);
			}
		}

	}

	/**
	 * Runs on the startProcInstExecutor pool. The request attributes and MDC captured in the
	 * command are restored first, because the pool thread does not have the caller's.
	 */
	@Async("startProcInstExecutor")
	public Future<IBpmProcInst> startProcInstAsync(ProcInstCmd procInstCmd) {
		IBpmProcInst instance = null;
		try {
			RequestContextHolder.setRequestAttributes(procInstCmd.getServletRequestAttributes());
			LogUtil.setMDC(procInstCmd.getMDC());
			instance = startProcInst(procInstCmd);
		} catch (Exception e) {
			// The message receivers come from the current user id split on commas.
			String currentUserId = ContextUtil.getCurrentUserId();
			List<String> receivers = new ArrayList<>();
			receivers.addAll(Arrays.asList(currentUserId.split(",")));
			String title = "用户【%s】启动流程【%s】失败";
			// This looks up the definition again; an unknown one is named by the id or key the
			// command gave.
			BpmDefinePo bpmDefinition = getDefByCmd(procInstCmd);
			// If the definition lookup gives null, the first non-empty of ProcDefId, FlowKey and
			// BpmnDefId names the flow in the title.
			String defName = bpmDefinition == null ? StrUtil.firstNonEmpty(procInstCmd.getProcDefId(), procInstCmd.getFlowKey(), procInstCmd.getBpmnDefId()) : bpmDefinition.getName();
			title = String.format(title, ContextUtil.getCurrentUserFullName(), defName);
			StringBuilder contentBuilder = new StringBuilder();
			contentBuilder.append(title).append("；");
			contentBuilder.append("用户数据=>").append("CurUser=").append(procInstCmd.getCurUser()).append(",").append("CurUserName=").append(procInstCmd.getCurUserName()).append("；");
			contentBuilder.append("流程数据=>").append("JumpType=").append(procInstCmd.getJumpType()).append(",").append("ProcDefId=").append(procInstCmd.getProcDefId()).append(",")
					.append("NodeUsers=").append(procInstCmd.getNodeUsers()).append(",").append("FlowKey=").append(procInstCmd.getFlowKey()).append(",").append("DataMode=")
					.append(procInstCmd.getDataMode()).append(",").append("Destination=").append(procInstCmd.getDestination()).append(",").append("BusinessKey=")
					.append(procInstCmd.getBusinessKey()).append("；");
			contentBuilder.append("业务数据=>").append(procInstCmd.getBusData()).append("；");
			contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
			// The failure is pushed as a socket message with the admin.id property as sender, "1"
			// by default. The text holds the title, command fields, business data and stack trace.
			SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), title, "error",
					AppUtil.getProperty("socket.message.expand.position", "bottom-right"), 5000L);
			// An execution error record is also saved with the failing command.
			BpmUtil.saveBpmExecErr("startProcInst", procInstCmd, null);
		} finally {
			// Resetting stops the pooled thread from keeping this request's attributes for its
			// next job.
			RequestContextHolder.resetRequestAttributes();
		}
		// A failure is not rethrown. The Future completes normally and holds null.
		return new AsyncResult<>(instance);
	}

	/**
	 * 构建流程启动事件。
	 *
	 * @param instance
	 * @param actionCmd
	 * @param aopType
	 */
	private ApplicationEvent getBpmStartEvent(BpmInstPo instance, ActionCmd actionCmd, AopType aopType) {
		// Wraps the instance, command and phase into the event that both the PREV and POST
		// publishes use.
		return new BpmStartEvent(new BpmStartModel(instance, actionCmd, aopType));
	}

	/**
	 * 处理跳过的任务。
	 *
	 * @param instance
	 * @param curUser
	 * @param step
	 * @param stepId
	 */
	private void handlerSkipTask(BpmInstPo instance, String curUser, String step, String stepId) {
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask.getByInstId");
		String instId = instance.getId();
		// This holds the tasks the context gathered for this instance during the start. It returns
		// at once when there are none.
		Set<IBpmTask> set = BpmnContextUtil.getByInstId(instId);
		if (BeanUtils.isEmpty(set)) {
			return;
		}
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask.clearTaskByInstId");
		// The set is taken first and the context entry is cleared before any task is finished, so
		// the loop works only on the tasks known at this point.
		BpmnContextUtil.clearTaskByInstId(instId);
		for (IBpmTask task : set) {
			StopWatchUtil.stopAndStartNewLocal(stepId, step, StringUtil.build("handlerSkipTask.setTaskSkip.", task.getId()));
			// setTaskSkip fills in the task's skip result. Only tasks whose result says skip are
			// finished, as the starting user.
			BpmUtil.setTaskSkip(task, curUser);
			if (task.getSkipResult().isSkipTask()) {
				StopWatchUtil.stopAndStartNewLocal(stepId, step, StringUtil.build("handlerSkipTask.finishTask.", task.getId()));
				BpmUtil.finishTask(task, curUser, step, stepId);
			}
		}
	}

	/**
	 * 更新流程实例及其任务的主题。
	 *
	 * @param instance
	 * @param procInstCmd
	 */
	private void saveSubject(BpmInstPo instance, ProcInstCmd procInstCmd) {
		// The subject is recomputed from the definition and the command, stored on the instance
		// row and then copied to each task of the instance.
		IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		String subject = bpmInstRepository.getSubject(processDef, procInstCmd, instance);
		instance.setSubject(subject);
		// 更新流程实例主题
		bpmInst.update(instance);
		// 更新流程任务上的 主题
		bpmTaskRepository.setForUpdate();
		List<BpmTaskPo> listTasks = bpmTaskRepository.findByInstId(instance.getId());
		bpmTaskRepository.removeForUpdate();
		for (BpmTaskPo defaultBpmTask : listTasks) {
			defaultBpmTask.setSubject(subject);
			bpmTask.update(defaultBpmTask);
		}
	}

	/**
	 * 从command获取实体对象。
	 *
	 * @param cmd
	 * @param isDraft
	 * @return
	 */
	private BpmInstPo getBpmInst(ProcInstCmd cmd, boolean isDraft) {
		// The command must be an IbpsProcInstCmd. Any other ProcInstCmd fails with a
		// ClassCastException.
		IbpsProcInstCmd procInstCmd = (IbpsProcInstCmd) cmd;
		String instId = procInstCmd.getInstId();
		String curUser = procInstCmd.getCurUser();
		BpmInstPo inst = null;
		// When an id is given and its row exists, that row is reused and the definition lookup
		// below is skipped.
		if (StringUtil.isNotBlank(instId)) {
			inst = bpmInstRepository.get(instId);
		}
		String mobileFieldData = null;
		if (inst == null) {
			BpmDefinePo bpmDefinition = getDefByCmd(procInstCmd);
			inst = new BpmInstPo();
			// Example: an id "X" given with no stored row makes a new row with id "X" and clears
			// the command's id, so callers then treat it as new.
			if (StringUtil.isBlank(instId)) {
				inst.setId(UniqueIdUtil.getId());
			} else {
				procInstCmd.setInstId(null);
				inst.setId(instId);
			}

			inst.setTypeId(bpmDefinition.getTypeId());
			inst.setProcDefId(bpmDefinition.getDefId());
			inst.setProcDefKey(bpmDefinition.getDefKey());
			inst.setBpmnDefId(bpmDefinition.getBpmnDefId());
			inst.setProcDefName(bpmDefinition.getName());
			inst.setBizKey(procInstCmd.getBusinessKey());
			inst.setParentInstId("0");
			inst.setCreateBy(procInstCmd.getCurUser());
			inst.setCreateName(procInstCmd.getCurUserName());
			inst.setCreateOrgId(procInstCmd.getCurOrgId());
			inst.setCreateOrgName(procInstCmd.getCurOrgName());
			inst.setFormUrl(procInstCmd.getFormUrl());
			inst.setFormUrlMobile(procInstCmd.getFormUrlMobile());
			inst.setFormUrlInst(procInstCmd.getFormUrlInst());
			inst.setFormUrlInstMobile(procInstCmd.getFormUrlInstMobile());
			// With a system alias, a failed lookup aborts the build. A found system supplies its
			// name and the mobile field config read further down.
			if (StringUtil.isNotBlank(procInstCmd.getSysAlias())) {
				inst.setSysAlias(procInstCmd.getSysAlias());
				APIResult<SystemPo> sysResult = systemService.getByAlias(procInstCmd.getSysAlias());
				if (sysResult.isFailed()) {
					throw new NotRequiredI18nException(sysResult.getState(), sysResult.getCause());
				}
				if (BeanUtils.isNotEmpty(sysResult.getData())) {
					// 记录应用名称，方便流程管理查询
					inst.setSysName(sysResult.getData().getName());
					mobileFieldData = sysResult.getData().getMobileFieldData();
				}
			}

			inst.setBizForm(procInstCmd.getBizForm());
			// 正式流程标识
			if (bpmDefinition.getTestStatus().equals("run")) {
				inst.setIsFormmal("Y");
			} else {
				inst.setIsFormmal("N");
			}

		}
		IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(inst.getProcDefId());
		// Rule values are applied to new and existing rows alike, so subject, bizForm and summary
		// are overwritten each call.
		Map<String, String> ruleValueMap = bpmInstRepository.createRuleValue(processDef, procInstCmd, inst);
		inst.setSubject(ruleValueMap.get("subject"));
		inst.setBizForm(ruleValueMap.get("bizForm"));
		inst.setSummary(ruleValueMap.get("summary"));
		// Receives the system alias and the bizForm just computed.
		systemService.updateIfAbsent(inst.getSysAlias(), inst.getBizForm());
		String dataStr = procInstCmd.getBusData();
		// Field extraction runs only when the business data is JSON. Absent keys become empty
		// strings rather than null.
		if (JacksonUtil.isJson(dataStr)) {
			Object sqwjidObject = JacksonUtil.get(dataStr, "sqwjid");
			String sqwjid = Optional.ofNullable(sqwjidObject).orElse("").toString();
			Object wbdhObject = JacksonUtil.get(dataStr, "wbdh");
			String wbdh = Optional.ofNullable(wbdhObject).orElse("").toString();
			Object ssxxbmObject = JacksonUtil.get(dataStr, "ssxxbm");
			String ssxxbm = Optional.ofNullable(ssxxbmObject).orElse("").toString();
			inst.setSqwjId(sqwjid);
			inst.setWbdh(wbdh);
			inst.setSsxxbm(ssxxbm);
			// bizData is built only when the system's mobile field config is JSON. Only entries
			// whose source is "param", compared ignoring case, contribute.
			if (StringUtil.isNotBlank(mobileFieldData) && JacksonUtil.isJson(mobileFieldData)) {
				Map<String, Object> bizDataMap = Maps.newHashMap();
				List<Map> mobileFieldDataList = JacksonUtil.getDTOList(mobileFieldData);
				for (Map map : mobileFieldDataList) {
					String source = MapUtil.getString(map, "source");
					if ("param".equalsIgnoreCase(source)) {
						String attr = MapUtil.getString(map, "attr");
						Matcher m = PATTERN.matcher(attr);
						boolean has = false;
						// Example: attr "$_widget_name#/$_widget_age#" adds keys name and age with
						// their values from the business data. Each match's group 1 is the key.
						while (m.find()) {
							has = true;
							String mapKey = m.group(1);
							Object mapObjectValue = JacksonUtil.get(dataStr, mapKey);
							String mapValue = Optional.ofNullable(mapObjectValue).orElse("").toString();
							bizDataMap.put(mapKey, mapValue);
						}
						// An attr with no placeholder is used whole as the key. For example,
						// "title" adds title together with its business-data value.
						if (!has) {
							Object mapObjectValue = JacksonUtil.get(dataStr, attr);
							String mapValue = Optional.ofNullable(mapObjectValue).orElse("").toString();
							bizDataMap.put(attr, mapValue);
						}
					}
				}
				inst.setBizData(JacksonUtil.toJsonString(bizDataMap));
			}
			// The full business data is kept whether or not bizData was built.
			inst.setBizDataFull(dataStr);
		}
		// The form URL wins over sqwjId. Example: no URL and sqwjId "A1" gives "pdf", and neither
		// gives "normal".
		String displayFormType = "normal";
		if (StringUtil.isNotBlank(inst.getFormUrl())) {
			displayFormType = "url";
		} else if (StringUtil.isNotBlank(inst.getSqwjId())) {
			displayFormType = "pdf";
		}
		inst.setDisplayFormType(displayFormType);
		// The extend definition is cast to the concrete class to reach the global form. When no
		// global form exists, formType and formKey keep any earlier value.
		BpmProcExtendDefine ext = (BpmProcExtendDefine) processDef.getBpmProcExtendDefine();
		if (BeanUtils.isNotEmpty(ext.getGlobalForm())) {
			inst.setFormType(ext.getGlobalForm().getType().value());
			inst.setFormKey(ext.getGlobalForm().getFormValue());
		}
		// These are set on every call, also for a reused row, so creator and create time become
		// the current user and now.
		inst.setIsForbidden((short) 0);
		inst.setCreateBy(curUser);
		// This covers reused rows that have no flag stored. New rows were already given Y or N
		// above.
		if (StringUtil.isEmpty(inst.getIsFormmal())) {
			inst.setIsFormmal("Y");
		}
		inst.setCreateTime(new Date());
		inst.setStatus(isDraft ? ProcInstStatus.STATUS_DRAFT.getKey() : ProcInstStatus.STATUS_RUNNING.getKey());
		// The resolved definition is written back so later lookups by command, such as the async
		// failure handler, use it.
		procInstCmd.setProcDefId(inst.getProcDefId());
		procInstCmd.setFlowKey(inst.getProcDefKey());
		return inst;
	}

	private BpmDefinePo getDefByCmd(ProcInstCmd procInstCmd) {

		BpmDefinePo bpmDefine = null;

		// At least one of the three identifiers is required. With several present, ProcDefId is
		// used over FlowKey, and FlowKey over BpmnDefId.
		if (StringUtil.isEmpty(procInstCmd.getProcDefId()) && StringUtil.isEmpty(procInstCmd.getFlowKey()) && StringUtil.isEmpty(procInstCmd.getBpmnDefId())) {
			throw new StartFlowException("没有传入流程定义ID,请传入ProcDefId,FlowKey,BpmnDefId中的任何一个");
		}

		if (StringUtil.isNotEmpty(procInstCmd.getProcDefId())) {
			bpmDefine = bpmDefineRepository.get(procInstCmd.getProcDefId());
		} else if (StringUtil.isNotEmpty(procInstCmd.getFlowKey())) {
			bpmDefine = bpmDefineRepository.getByDefKey(procInstCmd.getFlowKey(), false);
		} else {
			// 通过BpmnDefId加载流程定义。
			String defId = bpmDefineRepository.getDefIdByBpmnDefId(procInstCmd.getBpmnDefId());
			// BpmnDefId is first mapped to a definition id and then loaded. The result is returned
			// as given and may be null.
			bpmDefine = bpmDefineRepository.getByDefId(defId);
		}
		return bpmDefine;
	}

	/**
	 * 保存草稿。
	 */
	public IBpmProcInst saveDraft(ProcInstCmd procInstCmd) {
		if (BeanUtils.isEmpty(procInstCmd)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getCode(), StateEnum.ERROR_BPMN_INSTANCE_COMMAND_OBJECT_EMPTY.getText());
		}
		// getProcInst with isDraft true gives draft status and an engine instance id of "0". No
		// engine start takes place for a draft.
		BpmInstPo instance = getProcInst(procInstCmd, true);
		// Only the PREV event is published. There is no POST, since nothing is started.
		AppUtil.publishEvent(getBpmStartEvent(instance, procInstCmd, AopType.PREV));
		procInstCmd.addVariable("businessKey_", instance.getBizKey());
		procInstCmd.addVariable("subject_", instance.getSubject());
		procInstCmd.addVariable("instanceId_", instance.getId());
		procInstCmd.addVariable("processDefId_", instance.getProcDefId());
		procInstCmd.addVariable("flowKey_", instance.getProcDefKey());

		// 保存或更新草稿。
		if (StringUtil.isEmpty(procInstCmd.getInstId())) {
			bpmInst.create(instance);
		} else {
			bpmInst.update(instance);
		}

		// 更新主题
		saveSubject(instance, procInstCmd);

		// 添加操作日志
		BpmOperUtil.saveInstLog(BpmOperTypeEnum.SAVE_DRAFT, ContextUtil.getCurrentUserId(), "", instance);
		return instance;

	}

	@Async("startProcInstExecutor")
	public Future<IBpmProcInst> saveDraftAsync(ProcInstCmd procInstCmd) {
		IBpmProcInst instance = null;
		try {
			RequestContextHolder.setRequestAttributes(procInstCmd.getServletRequestAttributes());
			LogUtil.setMDC(procInstCmd.getMDC());
			instance = saveDraft(procInstCmd);
		} catch (Exception e) {
			String currentUserId = ContextUtil.getCurrentUserId();
			List<String> receivers = new ArrayList<>();
			receivers.addAll(Arrays.asList(currentUserId.split(",")));
			String title = "用户【%s】保存流程【%s】失败";
			// An unknown definition is named by the id or key the command gave.
			BpmDefinePo bpmDefinition = getDefByCmd(procInstCmd);
			String defName = bpmDefinition == null ? StrUtil.firstNonEmpty(procInstCmd.getProcDefId(), procInstCmd.getFlowKey(), procInstCmd.getBpmnDefId()) : bpmDefinition.getName();
			title = String.format(title, ContextUtil.getCurrentUserFullName(), defName);
			StringBuilder contentBuilder = new StringBuilder();
			contentBuilder.append(title).append("；");
			contentBuilder.append("用户数据=>").append("CurUser=").append(procInstCmd.getCurUser()).append(",").append("CurUserName=").append(procInstCmd.getCurUserName()).append("；");
			contentBuilder.append("流程数据=>").append("JumpType=").append(procInstCmd.getJumpType()).append(",").append("ProcDefId=").append(procInstCmd.getProcDefId()).append(",")
					.append("NodeUsers=").append(procInstCmd.getNodeUsers()).append(",").append("FlowKey=").append(procInstCmd.getFlowKey()).append(",").append("DataMode=")
					.append(procInstCmd.getDataMode()).append(",").append("Destination=").append(procInstCmd.getDestination()).append(",").append("BusinessKey=")
					.append(procInstCmd.getBusinessKey()).append("；");
			contentBuilder.append("业务数据=>").append(procInstCmd.getBusData()).append("；");
			contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
			SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), title, "error",
					AppUtil.getProperty("socket.message.expand.position", "bottom-right"), 5000L);
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
		return new AsyncResult<>(instance);

	}

	/**
	 * A lighter build than getBpmInst. It skips the system alias, form URLs, rule values and
	 * business-data field extraction, and sets only the subject and the full business data.
	 */
	private BpmInstPo getProcInst(ProcInstCmd cmd, boolean isDraft) {
		IbpsProcInstCmd processInstCmd = (IbpsProcInstCmd) cmd;
		String instId = processInstCmd.getInstId();
		String curUser = processInstCmd.getCurUser();
		BpmInstPo instance = null;
		if (StringUtil.isNotEmpty(instId)) {
			instance = bpmInstRepository.get(instId);
		}
		if (instance == null) {
			BpmDefinePo bpmDefinition = getDefByCmd(processInstCmd);
			instance = new BpmInstPo();
			if (StringUtil.isEmpty(instId)) {
				instance.setId(UniqueIdUtil.getId());
			} else {
				processInstCmd.setInstId(null);
				instance.setId(instId);
			}

			instance.setTypeId(bpmDefinition.getTypeId());
			instance.setProcDefId(bpmDefinition.getDefId());
			instance.setProcDefKey(bpmDefinition.getDefKey());
			instance.setBpmnDefId(bpmDefinition.getBpmnDefId());
			instance.setProcDefName(bpmDefinition.getName());
			instance.setBizKey(processInstCmd.getBusinessKey());
			instance.setParentInstId("0");
			// Only "run" sets Y here. For a draft, isFormmal is forced to N below in any case.
			if (bpmDefinition.getTestStatus().equals("run")) {
				instance.setIsFormmal("Y");
			}

		}
		// 设置实例的主题。
		IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		String subject = bpmInstRepository.getSubject(processDef, processInstCmd, instance);
		instance.setSubject(subject);
		instance.setBizDataFull(processInstCmd.getBusData());
		instance.setCreateBy(curUser);
		instance.setCreateTime(new Date());
		// A draft is always informal and gets the engine instance id "0", as no engine instance
		// exists yet.
		if (isDraft) {
			instance.setStatus(ProcInstStatus.STATUS_DRAFT.getKey());
			instance.setIsFormmal("N");
			instance.setBpmnInstId("0");
		} else {
			instance.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
		}
		// 这里需要赋值，后续流程启动使用，这里使用临时使用的。
		processInstCmd.setProcDefId(instance.getProcDefId());
		processInstCmd.setFlowKey(instance.getProcDefKey());
		return instance;
	}

	/**
	 * 启动草稿流程实例。
	 *
	 * @param procInst
	 * @param variables
	 * @return
	 */
	public IBpmProcInst startDraftProcInst(IBpmProcInst procInst, Map<String, Object> variables) {
		// Only an instance whose status is draft can be started. Any other status is refused as
		// already started.
		if (BeanUtils.isEmpty(procInst)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_EMPTY.getCode(), StateEnum.ERROR_BPMN_INST_EMPTY.getText());
		}
		String instId = procInst.getId();
		if (!ProcInstStatus.STATUS_DRAFT.getKey().equals(procInst.getStatus())) {
			throw new StartFlowException("启动流程失败,此实例已经启动");
		}
		IbpsProcInstCmd processInstCmd = new IbpsProcInstCmd();
		// The definition and business key come from the stored row; its creator, subject and the
		// data saveDraft kept start it.
		processInstCmd.setInstId(instId);
		processInstCmd.setCurUser(procInst.getCreateBy());
		processInstCmd.setSubject(procInst.getSubject());
		// The business data is rebuilt from the stored instance through the business-object
		// service, not from a stored string.
		processInstCmd.setBusData(bpmBoService.getDataObjectModelByInst(procInst).getData());
		// Caller variables replace the command's variables only when non-empty.
		if (BeanUtils.isNotEmpty(variables)) {
			processInstCmd.setVariables(variables);
		}
		// getBpmInst finds the stored row by id, so isAdd is false. The business data is saved in
		// update mode, and the row is updated with the new engine id.
		return startProcInst(processInstCmd);
	}

	@Async("startProcInstExecutor")
	public Future<IBpmProcInst> startDraftProcInstAsync(IBpmProcInst procInst, Map<String, Object> variables) {
		IBpmProcInst instance = startDraftProcInst(procInst, variables);
		return new AsyncResult<>(instance);
	}

	/**
	 * 类型转换。
	 * <p>
	 * 用于list的类型转换。
	 * </p>
	 *
	 * @param instList
	 * @return
	 */
	private List<IBpmProcInst> trans(List<BpmInstPo> instList) {
		// Copies each row into a fresh list typed by the interface. A null or empty input gives an
		// empty list.
		List<IBpmProcInst> result = new ArrayList<>();
		if (BeanUtils.isNotEmpty(instList)) {
			for (BpmInstPo po : instList) {
				result.add(po);
			}
		}
		return result;
	}

	public List<IBpmProcInst> getProcInstByUser(String userId) {
		// A blank user id returns an immutable empty list without a query. The overloads below
		// follow the same rule.
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.findByUserId(userId);
		return trans(instList);
	}

	public List<IBpmProcInst> getProcInstByUser(String userId, Page page) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, page);
		return trans(instList);
	}

	public List<IBpmProcInst> getProcInstByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, queryFilter);
		return trans(instList);
	}

	public List<IBpmProcInst> getAttendProcInstByUserId(String userId) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.findByAttendUserId(userId);
		return trans(instList);
	}

	public List<IBpmProcInst> getAttendProcInstByUser(String userId, Page page) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, page);
		return trans(instList);
	}

	public List<IBpmProcInst> getAttendProcInstByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, queryFilter);
		return trans(instList);
	}

	public List<IBpmProcInst> getDraftByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryDrafts(userId, queryFilter);
		return trans(instList);
	}

	public List<IBpmProcInst> getAll(QueryFilter queryFilter) {
		// There is no argument check. The filter is handed to the repository as given.
		List<BpmInstPo> instList = bpmInstRepository.query(queryFilter);
		return trans(instList);
	}

	public boolean delProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// Removes both the running row and the history row under this id. The engine is not
		// called.
		bpmInst.remove(processInstId);
		bpmInstHis.remove(processInstId);
		return true;
	}

	/**
	 * <pre>
	 * 功能描述：
	 *  	挂起流程。
	 * </pre>
	 *
	 * @param processInstId
	 * @return
	 */
	@Override
	public boolean suspendProcInst(String procInstId, String processInstId) {
		// already is false, so the engine suspends the instance first. The cause is empty.
		return suspendProcInst(procInstId, processInstId, false, "");
	}

	/**
	 * <pre>
	 * 功能描述：
	 * 	激活流程。
	 * </pre>
	 *
	 * @param processInstId
	 * @return
	 */
	@Override
	public boolean recoverProcInst(String procInstId, String processInstId) {
		return recoverProcInst(procInstId, processInstId, false, "");
	}

	@Override
	public boolean suspendProcInst(String procInstId, String processInstId, boolean already, String cause) {
		// already true skips the engine call, for callers whose engine instance is already
		// suspended. The instance and task rows are still updated.
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// 挂起流程。
		if (!already) {
			natProInstService.suspendProcInstById(processInstId);
		}
		// 更新流程实例状态。
		bpmInst.updateStatusByBpmnInstanceId(processInstId, ProcInstStatus.STATUS_SUSPEND.getKey(), context.getCurrentUserId(), cause);
		// 更新流程任务状态。
		bpmTask.updateStatusByBpmnInstanceId(processInstId, BpmTaskPo.SUSPEND, context.getCurrentUserId(), cause);
		return true;
	}

	@Override
	public boolean recoverProcInst(String procInstId, String processInstId, boolean already, String cause) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// 激活流程
		if (!already) {
			natProInstService.activateProcInstById(processInstId);
		}
		// 更新流程实例状态。
		bpmInst.updateStatusByBpmnInstanceId(processInstId, ProcInstStatus.STATUS_RUNNING.getKey(), context.getCurrentUserId(), cause);
		// 更新流程任务状态。
		bpmTask.updateStatusByBpmnInstanceId(processInstId, BpmTaskPo.UNSUSPEND, context.getCurrentUserId(), cause);
		return true;
	}

	@Override
	public boolean batchSuspendProcInst(String taskIds) {
		if (StringUtil.isEmpty(taskIds)) {
			throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getCode(), StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_HANGS_TASK.getText());
		}
		// Ids are comma-separated task ids, not instance ids. Each one is mapped to its instance
		// in suspendProcInstInner.
		String[] ids = StringUtil.split(taskIds, ",");
		// "foreach" runs each id in this thread, and the first failure stops the rest. "executor"
		// runs them in parallel and gathers errors. Any other value runs nothing and still returns
		// true.
		final String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String taskId : ids) {
				suspendProcInstInner(taskId);
			}
		} else if ("executor".equalsIgnoreCase(batchType)) {
			suspendProcInstExecutor(ids);
		}
		return true;
	}

	private void suspendProcInstExecutor(final String[] ids) {
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner("");
		try {
			String name = "suspendProcInst";
			// The pool is sized to the number of ids.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name, executorService);
			// These are thread-bound, so they are captured here on the caller's thread and
			// installed in each worker.
			final ContextModelVo contextVo = ContextUtil.getContextVo();
			final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			final Map<String, String> mdcMap = LogUtil.getMDC();

			// 用于存储所有会签任务。
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
			// batchSignValid is given the map and the error joiner. Ids that isBatchSign reports
			// as grouped are not submitted one by one below.
			BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);

			boolean hasTask = false;
			for (final String taskId : ids) {

				if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
					hasTask = true;
					executor.addTask(taskId, new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "suspendProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################suspendProcInst.inner.{}", taskId);
								}
								String id = UniqueIdUtil.getId();
								String taskName = StringUtil.build("suspendProcInst.", taskId);
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

								// The caller's context, request attributes and MDC are installed
								// before the work, so lookups of the current user inside see the
								// caller.
								ContextUtil.setContextVo(contextVo);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);

								suspendProcInstInner(taskId);
							} catch (Exception e) {
								return e;
							} finally {
								// Cleanup runs whether the task fails or not, so a pooled thread
								// carries no tenant, context or request into its next task.
								StopWatchUtil.stopAndPrintAndClean(step);

								RequestContextHolder.resetRequestAttributes();

								TenantContext.clear();
								ContextUtil.cleanAll();
							}
							return null;
						}
					});
				}
			}
			// 假如单次提交任务为合并提交，则根据key重新提交
			String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
			// Only in "merge" mode does each group run, as one task that handles its ids in order
			// under the list text as key. In the default "tip" mode, grouped ids are not run here.
			if ("merge".equals(batchSign)) {
				Set<Map.Entry<String, List<String>>> entries = signTaskSet.entrySet();
				for (Iterator<Map.Entry<String, List<String>>> it = entries.iterator(); it.hasNext();) {
					hasTask = true;
					final List<String> values = it.next().getValue();
					executor.addTask(values.toString(), new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "suspendProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################suspendProcInst.inner.{}", values.toArray());
								}
								String id = UniqueIdUtil.getId();
								String taskName = StringUtil.build("suspendProcInst.", values.toString());
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

								ContextUtil.setContextVo(contextVo);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);

								for (final String taskId : values) {
									suspendProcInstInner(taskId);
								}
							} catch (Exception e) {
								return e;
							} finally {
								StopWatchUtil.stopAndPrintAndClean(step);
								RequestContextHolder.resetRequestAttributes();

								TenantContext.clear();
								ContextUtil.cleanAll();
							}
							return null;
						}
					});
				}
			}
			// The executor starts only if at least one task was submitted.
			if (hasTask) {
				executor.start();
				executor.waitForTasks();
				Map<String, Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				// Each failed task is logged, and its cause text is added to the joiner.
				// Successful tasks return null and are skipped.
				results.forEach((k, v) -> {
					if (null != v) {
						logger.error("{}", v.getMessage(), v);
						errorJoiner.add(com.lc.ibps.base.core.util.ExceptionUtil.analysisCause(v));
					}
				});
			}
			// The joiner has no separator, so all messages are run together, including any that
			// batchSignValid added. Any message at all makes the whole batch fail here, after
			// every task has run.
			if (errorJoiner.length() > 0) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	private void suspendProcInstInner(String taskId) {
		// Order of checks: the task exists, its instance is not already suspended, and it has an
		// engine instance id. Only then does the engine suspend.
		BpmTaskPo task = bpmTaskRepository.get(taskId);

		if (BeanUtils.isEmpty(task)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY.getCode(), StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY.getText());
		}
		String procInstId = task.getProcInstId();
		BpmInstPo instPo = bpmInstRepository.get(procInstId);
		// A missing instance row does not stop this. Only a row already in suspend status is
		// refused, with the task subject in the message.
		if (BeanUtils.isNotEmpty(instPo) && ProcInstStatus.STATUS_SUSPEND.getKey().equals(instPo.getStatus())) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getCode(),
					String.format(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getText(), task.getSubject()), task.getSubject());
		}
		String processInstId = task.getBpmnInstId();
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		try {
			suspendProcInst(task.getProcInstId(),processInstId);
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED.getCode(), StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED.getText());
		}
	}

	public boolean batchRecoverProcInst(String taskIds) {
		// Mirrors batchSuspendProcInst: the same batch-type property, the same modes and the same
		// return of true.
		if (StringUtil.isEmpty(taskIds)) {
			throw new BaseException(StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getCode(), StateEnum.ERROR_BPMN_ID_EMPTY_INSTANCE_RECOVERY_TASK.getText());
		}
		String[] ids = StringUtil.split(taskIds, ",");
		final String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String taskId : ids) {
				recoverProcInstInner(taskId);
			}
		} else if ("executor".equalsIgnoreCase(batchType)) {
			recoverProcInstExecutor(ids);
		}
		return true;
	}

	/**
	 * Same flow as suspendProcInstExecutor: context is captured, single tasks and merged groups
	 * are submitted, and the joined errors are thrown.
	 */
	private void recoverProcInstExecutor(final String[] ids) {
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner("");
		try {
			String name = "recoverProcInst";
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name, executorService);

			final ContextModelVo contextVo = ContextUtil.getContextVo();
			final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			final Map<String, String> mdcMap = LogUtil.getMDC();

			// 用于存储所有会签任务。
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
			BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);
			boolean hasTask = false;
			for (final String taskId : ids) {
				if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
					hasTask = true;
					executor.addTask(taskId, new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "recoverProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################recoverProcInst.inner.{}", taskId);
								}
								String id = UniqueIdUtil.getId();
								String taskName = StringUtil.build("recoverProcInst.", taskId);
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

								ContextUtil.setContextVo(contextVo);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);

								recoverProcInstInner(taskId);
							} catch (Exception e) {
								return e;
							} finally {
								StopWatchUtil.stopAndPrintAndClean(step);
								RequestContextHolder.resetRequestAttributes();

								TenantContext.clear();
								ContextUtil.cleanAll();
							}
							return null;
						}
					});
				}
			}
			// 假如单次提交任务为合并提交，则根据key重新提交
			String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
			if ("merge".equals(batchSign)) {
				Set<Map.Entry<String, List<String>>> entries = signTaskSet.entrySet();
				for (Iterator<Map.Entry<String, List<String>>> it = entries.iterator(); it.hasNext();) {
					hasTask = true;
					final List<String> values = it.next().getValue();
					executor.addTask(values.toString(), new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "recoverProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################recoverProcInst.inner.{}", values.toString());
								}
								String id = UniqueIdUtil.getId();
								String taskName = StringUtil.build("recoverProcInst.", values.toString());
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

								ContextUtil.setContextVo(contextVo);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);

								for (final String taskId : values) {
									recoverProcInstInner(taskId);
								}
							} catch (Exception e) {
								return e;
							} finally {
								StopWatchUtil.stopAndPrintAndClean(step);
								RequestContextHolder.resetRequestAttributes();

								TenantContext.clear();
								ContextUtil.cleanAll();
							}
							return null;
						}
					});
				}
			}

			if (hasTask) {
				executor.start();
				executor.waitForTasks();
				Map<String, Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				results.forEach((k, v) -> {
					if (null != v) {
						logger.error("{}", v.getMessage(), v);
						errorJoiner.add(com.lc.ibps.base.core.util.ExceptionUtil.analysisCause(v));
					}
				});
			}
			if (errorJoiner.length() > 0) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_INST_RECOVER_PROC_EXECUTOR.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	private void recoverProcInstInner(String taskId) {
		// Same checks as suspendProcInstInner, but an instance that is already running is refused.
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(task)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED.getCode(), StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED.getText());
		}
		String procInstId = task.getProcInstId();
		BpmInstPo instPo = bpmInstRepository.get(procInstId);
		if (BeanUtils.isNotEmpty(instPo) && ProcInstStatus.STATUS_RUNNING.getKey().equals(instPo.getStatus())) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getCode(),
					String.format(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getText(), task.getSubject()), task.getSubject());
		}
		String processInstId = task.getBpmnInstId();
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		try {
			// Any failure here is reported as a generic recovery error without the original
			// exception.
			recoverProcInst(task.getProcInstId(),processInstId);
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_FIN.getCode(), StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_FIN.getText());
		}
	}

	@Override
	public boolean isSuspendByInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// The id is looked up as this service's instance id through bpmInstRepository.get, the
		// same lookup getProcInst uses.
		BpmInstPo inst = bpmInstRepository.get(processInstId);
		if (BeanUtils.isEmpty(inst)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getCode(), StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getText());
		}
		return ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus());
	}

	public boolean endProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}

		// 先结束运行中的子流程（调用活动启动的），它们的引擎实例随之删除
		for (BpmInstPo child : bpmInstRepository.findByParentId(processInstId)) {
			endProcInst(child.getId());
		}
		BpmInstPo inst = bpmInstRepository.get(processInstId);

		inst.setStatus(ProcInstStatus.STATUS_END.getKey());
		// Duration is milliseconds since creation. A row created at 10:00:00 and ended at 10:05:00
		// gives 300000.
		inst.setDuration(getDuration(inst.getCreateTime()));
		inst.setResultType("ebdProcess");
		inst.setEndTime(new Date());

		// 查询流程实例的任务记录。
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(processInstId);

		// 删除附加的执行任务。
		bpmTask.delByRelateTaskId(tasks);
		// 更新流程实例
		bpmInst.update(inst);

		// 将流程的审批故事迁移到历史记录去。
		bpmApprove.archiveHistory(processInstId);
		// 删除未完成的审批记录。
		bpmApprove.delByInstId(processInstId);
		// 迁移到历史
		bpmInst.createHistory(processInstId);
		// 删除流程实例
		bpmInst.delete(processInstId);
		// The engine instance is ended last, after the local rows have moved to history, using the
		// id kept on the in-memory object.
		natProInstService.endProcInst(inst.getBpmnInstId());
		return true;

	}

	/**
	 * <pre>
	 * 功能描述：
	 * 	获取流程的执行时长
	 * </pre>
	 *
	 * @param createTime
	 * @return
	 */
	private Long getDuration(Date createTime) {
		// Assumes SystemClock.now counts milliseconds since the epoch, like Date.getTime.
		return SystemClock.now() - createTime.getTime();
	}

	@Override
	public IBpmProcInst getProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		return bpmInstRepository.get(processInstId);
	}

	@Override
	public IBpmProcInst getProcInstByBpmnInst(String bpmnInstId) {
		if (StringUtil.isEmpty(bpmnInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// The running table is checked first, then history, so finished instances are still found.
		// The result may be null.
		BpmInstPo bpmInstPo = bpmInstRepository.getByInstId(bpmnInstId);
		if (BeanUtils.isEmpty(bpmInstPo)) {
			bpmInstPo = bpmInstRepository.getHistoryByInstId(bpmnInstId);
		}
		return bpmInstPo;
	}

	@Override
	public IBpmProcInst getTopBpmProcInst(String instId) {
		// There is no argument check. The id is passed through as given.
		return bpmInstRepository.getTopBpmProcInst(instId);
	}

	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList) {
		// Both a user id and a non-empty group list are required. The two overloads below enforce
		// the same rule.
		if (StringUtil.isEmpty(userId)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
		}
		List<BpmInstPo> rs = bpmInstRepository.findByUserIdGroupList(userId, groupList);
		return trans(rs);
	}

	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, Page page) {
		if (StringUtil.isEmpty(userId)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
		}
		List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, page);
		return trans(rs);
	}

	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_ID_EMPTY.getText());
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_USER_GROUP_LIST_ID_EMPTY.getText());
		}
		List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, queryFilter);
		return trans(rs);
	}

	public void delTestInstByDefKey(String defKey) {
		if (StringUtil.isEmpty(defKey)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getText());
		}
		// Only the key is checked here. Which instances count as test ones is decided by
		// removeTestInstByDefKey.
		bpmInst.removeTestInstByDefKey(defKey);
	}

	/**
	 * <pre>
	 * 功能描述：撤销流程
	 * </pre>
	 *
	 * @param instanceId
	 * @param informType
	 * @param cause
	 * @param curUser
	 * @return
	 */
	public ResultMessage revokeInst(String instanceId, String informType, String cause, String curUser) {
		if (StringUtil.isEmpty(instanceId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		return null;
	}

	/**
	 * 通过实例查找所有已审批节点。
	 *
	 * @param processInstId
	 * @return 已审批节点列表
	 */
	public List<IBpmNodeDefine> findApprovalNodes(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_INST_ID.getCode(), StateEnum.ERROR_BPMN_INST_ID.getText());
		}
		// 通过实例找到所有已审批任务。
		List<BpmApprovePo> approvals = bpmApproveRepository.getByInstId(processInstId);
		if (BeanUtils.isEmpty(approvals)) {
			return Collections.emptyList();
		}
		List<IBpmNodeDefine> result = new ArrayList<>();
		// 通过任务找到对应的节点。
		IBpmNodeDefine node = null;
		for (BpmApprovePo po : approvals) {
			// Records without an auditor, and those whose node is not found in the definition, are
			// skipped.
			if (StringUtil.isEmpty(po.getAuditor())) {
				continue;
			}
			node = bpmDefineReader.getNode(po.getProcDefId(), po.getTaskKey());
			if (BeanUtils.isEmpty(node)) {
				continue;
			}
			// Remove-then-add keeps one entry per equal node, placed at its latest approval.
			// Approvals at nodes A, B, A leave the list as [B, A].
			result.remove(node);
			result.add(node);
		}
		return result;
	}

	/**
	 * 通过业务主键获取流程实例信息
	 */
	public IBpmProcInst getInfoByBizKey(String bizKey) {
		if (StringUtil.isEmpty(bizKey)) {
			throw new BaseException(StateEnum.ERROR_BPMN_BUSINESS_PRIMARY_KEY_EMPTY.getCode(), StateEnum.ERROR_BPMN_BUSINESS_PRIMARY_KEY_EMPTY.getText());
		}

		// The running table is checked first, then history. Missing in both is an error rather
		// than a null result.
		IBpmProcInst inst = bpmInstRepository.getInfoByBizKey(bizKey);
		if (BeanUtils.isEmpty(inst)) {
			inst = bpmInstRepository.getHistoryByBizKey(bizKey);
			if (BeanUtils.isEmpty(inst)) {
				throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM.getCode(), StateEnum.ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM.getText());
			}
		}
		return inst;
	}

	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
		// There is no argument check, and the result may be null.
		return bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
	}

	/**
	 * Returns the text of the list's toString, not the list itself. The four methods below do the
	 * same, each with its own repository query.
	 */
	public String queryDrafts(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> list = bpmInstRepository.queryDrafts(userId, queryFilter);
		return list.toString();

	}

	public String queryCompleted(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> list = bpmInstRepository.queryCompleted(userId, queryFilter);
		return list.toString();

	}

	public String queryRequest(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> list = bpmInstRepository.queryRequest(userId, queryFilter);
		return list.toString();

	}

	public String queryHandled(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> list = bpmInstRepository.queryHandled(userId, queryFilter);
		return list.toString();

	}

	public String queryEndHandled(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> list = bpmInstRepository.queryEndHandled(userId, queryFilter);
		return list.toString();

	}

}
