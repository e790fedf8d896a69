/*
 * Completes workflow tasks for the current user, either one at a time or in batches, and rewrites
 * the business data bound to a process instance. finishTask checks permission, suspension and lock
 * state, then publishes before and after events around the action handler configured for the
 * command's action name. On success it updates statistics and resets rejected multi-instance
 * executors. For batch completion, finishTaskInner prepares each command from the stored task, the
 * process definition and the global form; the tasks then run either in sequence or on an executor
 * pool, and all errors are gathered into one exception. The async variants rebind the command's
 * request attributes and MDC on the worker thread, and they report failures by socket message and
 * an error record rather than rethrowing. updateData copies selected JSON fields onto the instance
 * row and then saves the data object.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.DoNextEvent;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.exception.LockedTaskException;
import com.lc.ibps.bpmn.api.exception.NoTaskUserException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;
import com.lc.ibps.bpmn.utils.BpmExecUtil;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.common.api.ISystemService;
import com.lc.ibps.common.serv.persistence.entity.SystemPo;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.socket.utils.SocketMessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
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

import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.javax.el.ELException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 任务操作服务实现类
 *
 */
@Service
@Transactional
public class BpmTaskActionServiceImpl implements BpmTaskActionService {

	private final static Logger logger = LoggerFactory.getLogger(BpmTaskActionServiceImpl.class);

	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;

	@Resource
	@Lazy
	private NatTaskService natTaskService;

	@Resource
	@Lazy
	private BpmPluginSessionFactory bpmPluginSessionFactory;
	@Resource
	@Lazy
	private TaskActionHandlerConfig taskActionHandlerConfig;
	/**
	 * Used for the suspension check in finishTask and for the two instance lookups in
	 * finishTaskInner.
	 */
	@Resource
	@Lazy
	private BpmProcInstService bpmInstService;

	@Autowired
	@Lazy
	private IPartyUserService partyUserService;

	@Resource
	@Lazy
	private BpmCommonStatmentService bpmCommonStatmentService;

	@Resource
	@Lazy
	// 流程定义
	private IBpmDefineReader bpmDefineReader;
	@Resource
	@Lazy
	private BpmBoService bpmBoService;
	@Resource
	@Lazy
	private BpmFormService bpmFormService;
	/**
	 * Domain object behind create and remove; it works on converted task records rather than on
	 * the engine's delegate tasks.
	 */
	@Resource
	@Lazy
	private BpmTask bpmTaskDomain;

	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	protected ISystemService systemService;
	/**
	 * Domain object that persists the instance row in updateInstance; the local variable bpmInst
	 * in finishTaskInner shadows it.
	 */
	@Resource
	@Lazy
	private BpmInst bpmInst;
	@Autowired
	@Lazy
	private IBoInstanceService boInstanceService;
	@Resource
	@Lazy
	private BpmBusRelRepository bpmBusRelRepository;
	@Resource
	@Lazy
	private DataObjectHandler dataObjectHandler;

	// 匹配 $_widget_字段名# 形式的字段引用，分组1为字段名
	private static final Pattern PATTERN = Pattern.compile("\\$_widget_([A-Za-z]{1}([a-zA-Z0-9_]{1,17}))#");

	/**
	 * Validates the command, runs the configured action handler and turns any failure into a
	 * BaseException, so callers only see BaseException, PermissionException or SuspendException.
	 * The command must be an IbpsTaskFinishCmd carrying the task under the "bpmTask_" transit
	 * variable. It returns true or throws, and never returns false.
	 */
	@Override
	public boolean finishTask(TaskFinishCmd taskCmd) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskCmd;
		// 判断权限
		boolean interpose = false;
		// String.valueOf turns a missing variable into "null", so the permission check is skipped
		// only when the value is literally true, for skipped tasks or sign-revoke tasks.
		String isSkipTask = String.valueOf(cmd.getVariable("is_skip_task_"));
		// The Object cast pins String.valueOf to its Object overload; the generic return of
		// getTransitVars could otherwise be inferred as char[].
		String isRevokeTask = String.valueOf((Object) cmd.getTransitVars("signRevokeTask_"));
		if (!"true".equals(isSkipTask) && !"true".equals(isRevokeTask)) {
				try{
					// A PermissionException passes through unchanged; any other failure keeps only
					// its message when wrapped. The result is stored on the command later, at the
					// isCandidate step.
					interpose = BpmPermissionUtil.validatePermission(cmd.getTaskId(), cmd.getActionName(), cmd.getCurUser());
				}  catch (PermissionException e) {
						throw e;
				} catch (Exception e) {
						throw new BaseException(e.getMessage());
				}
		}

		// localId keys a thread-local stopwatch. Each stopAndStartNewLocal call closes the
		// previous named step and opens the next, and the finally block prints all timings whether
		// or not the method fails.
		String localId = UniqueIdUtil.getId();
		String step = "stop watch finishTask";
		StopWatchUtil.initAndStartLocal(localId, Level.DEBUG, step, "isSuspendByInst");
		try {
			// Suspension is checked before anything else; the SuspendException is rethrown
			// unchanged by the outer catch.
			boolean isSuspend = this.bpmInstService.isSuspendByInst(cmd.getInstId());
			if (isSuspend) {
				throw new SuspendException("流程实例已挂起，请恢复流程实例再办理任务！");
			}
			// 校验是否被锁定
			if (!cmd.isSuperUser()) {
				StopWatchUtil.stopAndStartNewLocal(localId, step, "isLockByUserId");
				// Super users skip the lock check. A non-empty result names the user holding the
				// lock, and completion is refused.
				String lockUser = bpmTaskRepository.isLockByUserId(cmd.getTaskId(), cmd.getCurUser());
				if (StringUtil.isNotEmpty(lockUser)) {
					StopWatchUtil.stopAndStartNewLocal(localId, step, "partyUserService.get");
					// If the user lookup itself fails, its state and cause are thrown instead of
					// the lock message; if it succeeds without data, the name shown is "未知".
					APIResult<PartyUserPo> userResult = partyUserService.get(lockUser);
					if (userResult.isSuccess()) {
						String userName = BeanUtils.isEmpty(userResult.getData()) ? "未知" : userResult.getData().getFullname();
						throw new LockedTaskException(StringUtil.build("任务已被【", userName, "】锁定！"));
					}
					throw new NotRequiredI18nException(userResult.getState(), userResult.getCause());
				}
			}

			StopWatchUtil.stopAndStartNewLocal(localId, step, "isCandidate");
			cmd.setIsInterpose(interpose);

			StopWatchUtil.stopAndStartNewLocal(localId, step, "setActionCmd");
			// 设置当前任务命令到ThreadLocal，便于获取传入的变量参数。
			BpmnContextUtil.setActionCmd(cmd);
			// 获取任务对象
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getTransitVars");
			// finishTaskInner places the task record here. If nothing was stored, the call on the
			// next line fails with a NullPointerException, which the outer catch wraps in a
			// BaseException.
			IBpmTask bpmTask = cmd.getTransitVars("bpmTask_");
			BpmDelegateTask task = null;
			// A zero or empty task id leaves task null, and the plugin session is then built
			// without an engine task.
			if (!StringValidator.isZeroEmpty(bpmTask.getTaskId())) {
				StopWatchUtil.stopAndStartNewLocal(localId, step, "getByTaskId");
				task = this.natTaskService.getByTaskId(bpmTask.getTaskId());
			}

			// 任务操作事件同步执行(Before-Operation)
			StopWatchUtil.stopAndStartNewLocal(localId, step, "publicDoNextEvent.prev");
			AppUtil.publishEvent(getDoNextEvent(cmd, AopType.PREV));

			// 创建任务操作插件SESSION
			StopWatchUtil.stopAndStartNewLocal(localId, step, "buildTaskActionPluginSession");
			TaskActionPluginSession taskActionPluginSession = bpmPluginSessionFactory.buildTaskActionPluginSession(task,
					taskCmd);
			// 获取任务操作对象
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getTaskActionHandler");
			// The handler and its definition are both looked up by the same action name from the
			// configuration.
			ITaskActionHandler handler = taskActionHandlerConfig.getTaskActionHandler(taskCmd.getActionName());
			// 定义任务操作对象
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getTaskActionHandlerDef");
			ITaskActionHandlerDefine def = taskActionHandlerConfig.getTaskActionHandlerDef(taskCmd.getActionName());
			// 执行操作

			StopWatchUtil.stopAndStartNewLocal(localId, step, "execute");
			// Unboxing the handler's return means a null result throws a NullPointerException,
			// which becomes a BaseException.
			boolean result = (Boolean) handler.execute(taskActionPluginSession, def);
			// 任务操作事件同步执行(After-Operation)
			StopWatchUtil.stopAndStartNewLocal(localId, step, "publicDoNextEvent.post");
			AppUtil.publishEvent(getDoNextEvent(cmd, AopType.POST));
			// 清空缓存变量
			StopWatchUtil.stopAndStartNewLocal(localId, step, "clearTaskByInstId");
			BpmnContextUtil.clearTaskByInstId(taskCmd.getInstId());
			if (result) {
				// 更新系统统计信息
				StopWatchUtil.stopAndStartNewLocal(localId, step, "updataTimes");
				bpmCommonStatmentService.updateTimes(cmd.getApprovalOpinion(), cmd.getCurUser(), cmd.getActionName());

				// 调整会签执行人完成状态为false
				StopWatchUtil.stopAndStartNewLocal(localId, step, "getActionCmd.1");
				// The action command is read back from context because the handler may have stored
				// extra transit variables, such as rejectAfterExecutionId, during execution.
				ActionCmd actionCmd = BpmnContextUtil.getActionCmd(cmd.getInstId());
				StopWatchUtil.stopAndStartNewLocal(localId, step, "getTransitVars.1");
				Object rejectAfterExecutionId = actionCmd.getTransitVars("rejectAfterExecutionId");
				if (rejectAfterExecutionId != null && StringUtil.isNotEmpty(rejectAfterExecutionId.toString())) {
					// 重新设置当前会签执行人完成状态 is_finished_为false
					StopWatchUtil.stopAndStartNewLocal(localId, step, "multipleInstancesRejectAdjust");
					BpmExecUtil.multipleInstancesRejectAdjust(rejectAfterExecutionId.toString());
				}
				return true;
			} else {
				// A false handler result becomes a mission-fail BaseException; the catch below
				// rethrows it unchanged.
				throw new BaseException(StateEnum.ERROR_BPMN_MISSION_FAIL.getCode(), StateEnum.ERROR_BPMN_MISSION_FAIL.getText(), new Object[] {});
			}
		} catch (Exception e) {
			// This unwraps the engine's exception chain. For example, e caused by an
			// ActivitiException, caused by an ELException, caused by a NoTaskUserException, yields
			// a BaseException built from the NoTaskUserException, so the missing-assignee cause
			// surfaces. Any other ActivitiException cause wraps e whole, even when e is already a
			// BaseException.
			Throwable t = e.getCause();
			if (t instanceof ActivitiException) {
				Throwable tt = t.getCause();
				if (tt instanceof ELException) {
					Throwable ttt = tt.getCause();
					if (ttt instanceof NoTaskUserException) {
						throw new BaseException(ttt);
					} else {
						throw new BaseException(e);
					}
				} else {
					throw new BaseException(e);
				}
			}
			if (e instanceof SuspendException || e instanceof BaseException) {
				throw e;
			} else {
				throw new BaseException(e);
			}
		} finally {
			StopWatchUtil.stopAndPrintLocal(localId, step);
		}
	}

	/**
	 * Runs on the handleBpmTaskExecutor pool. The caller's request attributes and MDC are
	 * thread-local, so they are copied from the command onto the worker thread before finishTask
	 * runs. The returned Future is true even when completion failed.
	 */
	@Async(value="handleBpmTaskExecutor")
	public Future<Boolean> finishTaskAsync(TaskFinishCmd taskCmd) {
		try {
			RequestContextHolder.setRequestAttributes(taskCmd.getServletRequestAttributes());
			LogUtil.setMDC(taskCmd.getMDC());
			finishTask(taskCmd);
		} catch (Exception e) {
			// The current user id is split on commas, and each part becomes a receiver of the
			// failure message.
			String currentUserId = ContextUtil.getCurrentUserId();
			List<String> receivers = new ArrayList<>();
			receivers.addAll(Arrays.asList(currentUserId.split(",")));
			String title = "用户【%s】%s流程失败";
			// Example: user full name "Alice" and action "agree" give the title
			// 用户【Alice】agree流程失败.
			title = String.format(title, ContextUtil.getCurrentUserFullName(), taskCmd.getActionName());
			StringBuilder contentBuilder = new StringBuilder();
			contentBuilder.append(title).append("；");
			contentBuilder.append("用户数据=>").append("CurUser=").append(taskCmd.getCurUser()).append(",").append("CurUserName=").append(taskCmd.getCurUserName()).append("；");
			contentBuilder.append("流程数据=>").append("TaskIds=").append(taskCmd.getTaskId()).append(",")
					.append("JumpType=").append(taskCmd.getJumpType()).append(",")
					.append("NodeUsers=").append(taskCmd.getNodeUsers()).append(",")
					.append("TriggerMultiInstance=").append(taskCmd.getTriggerMultiInstance()).append(",")
					.append("TriggerUsers=").append(taskCmd.getTriggerUsers()).append(",")
					.append("BackHandMode=").append(taskCmd.getBackHandMode()).append(",")
					.append("DirectHandlerSign=").append(taskCmd.getDirectHandlerSign()).append(",")
					.append("DataMode=").append(taskCmd.getDataMode()).append(",")
					.append("Destination=").append(taskCmd.getDestination()).append(",")
					.append("ApprovalOpinion=").append(taskCmd.getApprovalOpinion()).append(",")
					.append("BusinessKey=").append(taskCmd.getBusinessKey()).append("；");
			contentBuilder.append("业务数据=>").append(taskCmd.getBusData()).append("；");
			contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
			// Sender and popup position come from the admin.id and socket.message.expand.position
			// properties, with defaults "1" and "bottom-right". The failure is also recorded
			// through saveBpmExecErr, and nothing is rethrown.
			SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), title, "error", AppUtil.getProperty("socket.message.expand.position", "bottom-right"),5000L);
			BpmUtil.saveBpmExecErr("finishTask", null, taskCmd);
		} finally {
			// Resetting keeps the pooled thread from carrying this request's attributes into its
			// next job.
			RequestContextHolder.resetRequestAttributes();
		}
		return new AsyncResult<>(true);
	}

	/**
	 * Splits the comma-separated task ids and picks a strategy from bpm.task.batch.type, which
	 * defaults to "executor". "foreach" completes tasks one by one on the calling thread and stops
	 * at the first failure. Any other value completes nothing and raises no error.
	 */
	public void finishTasks(TaskFinishCmd taskCmd) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd)taskCmd;
		String[] taskIds = StringUtil.split(cmd.getTaskIds(), ",");
		String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String taskId : taskIds) {
				// Each task gets its own copy of the command so that the task id, data mode and
				// transit variables set by finishTaskInner do not leak into the next task.
				IbpsTaskFinishCmd innerCmd = (IbpsTaskFinishCmd) BeanUtils.copy(cmd);
				this.finishTaskInner(innerCmd, taskId);
			}
		}
		else if ("executor".equalsIgnoreCase(batchType)) {
			this.finishTaskInnerByExecutor(cmd, taskIds);
		}
	}

	/**
	 * Completes the tasks in parallel and throws one NotRequiredI18nException listing all
	 * validation and execution errors. An empty id array returns at once.
	 */
	public void finishTaskInnerByExecutor(IbpsTaskFinishCmd cmd, String[] taskIds) {
		if (BeanUtils.isEmpty(taskIds)) {
			return;
		}
		ExecutorService executorService = null;
		MultiTaskExecutor<Exception> executor = null;
		StringJoiner errorJoiner = new StringJoiner(",");
		try {
			String name = "finishTasks";
			// The pool is requested with the task count, so its size can follow the batch size.
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(taskIds.length);
			executor = new MultiTaskExecutor<>(name, executorService);
			// The user context is captured on the calling thread because the callables run on pool
			// threads; each callable restores it before completing its task.
			ContextModelVo contextVo = ContextUtil.getContextVo();
			/**
			 * <batchKey, List<taskId>>，用于记录会签、并行/包容网关分支、子流程等需单独识别的任务，
			 * 如果在分发任务之前识别并处理了，在遍历分发任务的过程就不再管这种类型的任务
			 */
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
			// These validators fill the maps, keyed by batch key, with tasks that need special
			// handling: sign, parallel or inclusive gateway, and call activity. They may also add
			// messages to errorJoiner. Tasks recorded in these maps are skipped by the main loop.
			BpmUtil.batchSignValid(signTaskSet, taskIds, errorJoiner);

			Map<String, List<String>> parallelOrInclusiveGatewayTaskSet = new LinkedHashMap<>();
			BpmUtil.batchParallelOrInclusiveGatewayValid(parallelOrInclusiveGatewayTaskSet, taskIds, errorJoiner);

			Map<String, List<String>> callActivityTaskSet = new LinkedHashMap<>();
			BpmUtil.batchCallActivityValid(callActivityTaskSet, taskIds, errorJoiner);

			// Stays false when every task was diverted into a group, so the executor is not
			// started with nothing queued.
			boolean hasTask = false;
			//#####################任务循环#####################
			for (String taskId : taskIds) {
				// 排除会签任务
				if (BpmUtil.isBatchSign(signTaskSet, taskId)) {
					continue;
				}
				if (BpmUtil.isBatchParallelOrInclusiveGateway(parallelOrInclusiveGatewayTaskSet, taskId)) {
					continue;
				}
				// 排除子流程任务
				if (BpmUtil.isBatchCallActivity(callActivityTaskSet, taskId)) {
					continue;
				}

				hasTask = true;
				// Each callable returns its exception instead of throwing, so one failing task
				// does not stop the others. A null result, keyed by task id, means success.
				executor.addTask(taskId, new Callable<Exception>() {
					@Override
					public Exception call() throws Exception {
						String step = "finishTaskInner";
						try {
							if (logger.isDebugEnabled()) {
								logger.debug("########################finishTasks.inner.{}", taskId);
							}
							String id = UniqueIdUtil.getId();
							String taskName = StringUtil.build("finishInner.",taskId);
							StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
							ContextUtil.setContextVo(contextVo);
							// A fresh copy is needed per callable because the callables run
							// concurrently and finishTaskInner mutates the command it receives.
							IbpsTaskFinishCmd innerCmd = (IbpsTaskFinishCmd) BeanUtils.copy(cmd);
							RequestContextHolder.setRequestAttributes(innerCmd.getServletRequestAttributes());
							LogUtil.setMDC(innerCmd.getMDC());
							BpmTaskActionServiceImpl.this.finishTaskInner(innerCmd, taskId);
						} catch (Exception e) {
							return e;
						} finally {
							// Thread-local timing, request, tenant and user context are cleared so
							// that the pooled thread starts its next job clean.
							StopWatchUtil.stopAndPrintAndClean(step);
							RequestContextHolder.resetRequestAttributes();
							TenantContext.clear();
							ContextUtil.cleanAll();
						}

						return null;
					}
				});
			}
			//#####################会签任务循环#####################
			String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
			if ("merge".equals(batchSign)) {
				Set<Map.Entry<String, List<String>>> entries = signTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> it = entries.iterator();
				while (it.hasNext()) {
					hasTask = true;
					final List<String> values = it.next().getValue();
					// One callable per sign group, keyed by the list's text, for example "[t1,
					// t2]". The tasks of a group run in order on one thread with one shared
					// command copy, and the first failure stops the rest of that group.
					executor.addTask(values.toString(), new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "finishTaskInner";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################finishTasks.inner.{}", values.toString());
								}
								String id = UniqueIdUtil.getId();
								String taskName = StringUtil.build("finishInner.",values.toString());
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
								ContextUtil.setContextVo(contextVo);
								IbpsTaskFinishCmd innerCmd = (IbpsTaskFinishCmd) BeanUtils.copy(cmd);
								RequestContextHolder.setRequestAttributes(innerCmd.getServletRequestAttributes());
								LogUtil.setMDC(innerCmd.getMDC());
								// Sharing innerCmd works because finishTaskInner resets the task
								// id and, on success, clears the variables and transit variables
								// before the next task.
								for (String taskId : values) {
									BpmTaskActionServiceImpl.this.finishTaskInner(innerCmd, taskId);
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
			//#####################执行任务#####################
			if (hasTask) {
				// waitForTasks blocks until every queued callable has finished, and only then are
				// the results read.
				executor.start();
				executor.waitForTasks();
				Map<String,Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				// Each non-null result is logged with its stack trace, and its analysed cause is
				// appended to errorJoiner.
				results.forEach((k,v) -> {
					if (null != v) {
						logger.error("{}", v.getMessage(), v);
						errorJoiner.add(com.lc.ibps.base.core.util.ExceptionUtil.analysisCause(v));
					}
				});
			}
			//#####################抛出异常信息#####################
			if (errorJoiner.length() > 0) {
				// Validation messages and execution failures are joined with commas into this
				// single error; for example, two failures give "causeA,causeB".
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_TASK_FINISH_TASKS_INNER_BY_EXECUTOR.getCode(), errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	/**
	 * Fills a command for one task id from the stored task, its instances, the business data and
	 * the global form, then completes it through finishTask. It throws when the task or form
	 * configuration is missing, or when the process has no form at all.
	 */
	private void finishTaskInner(IbpsTaskFinishCmd cmd, String taskId) {
		cmd.setTaskId(taskId);

		// An unknown task id fails here, with the id formatted into the message.
		BpmTaskPo po = bpmTaskRepository.getTaskId(taskId);
		if (BeanUtils.isEmpty(po)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NO_TASK.getCode(), String.format(StateEnum.ERROR_BPMN_NO_TASK.getText(), taskId), new Object[]{taskId});
		}
		cmd.addTransitVars("bpmTask_", po);
		// One instance is looked up by the engine instance id, and it supplies form options and
		// the business key; another is looked up by the process instance id, and it supplies the
		// business data.
		IBpmProcInst bpmInst = bpmInstService.getProcInstByBpmnInst(po.getBpmnInstId());
		String procInstId = po.getProcInstId();
		IBpmProcInst bpmProcessInstance = bpmInstService.getProcInst(procInstId);
		DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmProcessInstance);
		String busData = BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null;

		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(po.getProcDefId());
		BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
		// The default is "table", which the global form type can override: INNER takes the BO
		// define's save type, URL_LOAD gives "pair", FRAME gives "pk" and NONE is rejected. Any
		// other category keeps "table".
		String dataSaveMode = "table";
		IExtForm globalForm = bpmProcExtendDefine.getGlobalForm();
		if (null == globalForm) {
			// When the process defines no global form, the parent instance's global form is used
			// instead.
			globalForm = BpmUtil.getParentGlobalForm(po.getProcInstId());
		}
		if (null == globalForm) {
			throw new BaseException(StateEnum.ERROR_BPMN_FORM_CONFIGURATION.getCode(), StateEnum.ERROR_BPMN_FORM_CONFIGURATION.getText(), new Object[]{});
		}
		FormCategory formCategory =  globalForm.getType();
		if (FormCategory.INNER.equals(formCategory)) {
			ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
			dataSaveMode = boDef.getSaveType();
			// 设置表单选项
			this.bpmFormService.setFormOptions(cmd, po.getProcDefId(), po.getNodeId(), bpmInst);
		} else if (FormCategory.URL_LOAD.equals(formCategory))  { // key/value对类型
			dataSaveMode = "pair";
		} else if (FormCategory.FRAME.equals(formCategory)) { // iframe类型
			dataSaveMode = "pk";
		} else if (FormCategory.NONE.equals(formCategory)) {  // 无表单不支持批量审批
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_SUPPORT_BATCH_APPROVAL.getCode(), String.format(StateEnum.ERROR_BPMN_NOT_SUPPORT_BATCH_APPROVAL.getText(), po.getSubject()), new Object[]{po.getSubject()});
		}

		cmd.setDataMode(dataSaveMode);
		cmd.setBusData(busData);
		cmd.setBusinessKey(bpmInst.getBizKey());
		cmd.setInstId(po.getProcInstId());
		// finishTask itself updates statistics and adjusts rejected sign executors on success.
		boolean result = this.finishTask(cmd);
		if (result) {
			// Cleaning lets the same command be reused safely for the next task of a merged sign
			// group.
			cmd.cleanVariables();
			cmd.cleanTransitVars();
		} else {
			throw new BaseException(StateEnum.ERROR_BPMN_MISSION_FAIL.getCode(), StateEnum.ERROR_BPMN_MISSION_FAIL.getText(), new Object[]{});
		}
	}

	/**
	 * Async batch counterpart of finishTaskAsync, with the same thread-context setup and failure
	 * reporting. Its Future always carries null.
	 */
	@Async(value="handleBpmTaskExecutor")
	public Future<Void> finishTasksAsync(TaskFinishCmd taskCmd) {
		try {
			RequestContextHolder.setRequestAttributes(taskCmd.getServletRequestAttributes());
			LogUtil.setMDC(taskCmd.getMDC());
			finishTasks(taskCmd);
		} catch (Exception e) {
			String currentUserId = ContextUtil.getCurrentUserId();
			List<String> receivers = new ArrayList<>();
			receivers.addAll(Arrays.asList(currentUserId.split(",")));
			String title = "用户【%s】%s流程失败";
			title = String.format(title, ContextUtil.getCurrentUserFullName(), taskCmd.getActionName());
			StringBuilder contentBuilder = new StringBuilder();
			contentBuilder.append(title).append("；");
			contentBuilder.append("用户数据=>").append("CurUser=").append(taskCmd.getCurUser()).append(",").append("CurUserName=").append(taskCmd.getCurUserName()).append("；");
			// Only the batch-level fields are reported here, because the per-task settings live on
			// copies made inside finishTasks.
			contentBuilder.append("流程数据=>").append("TaskIds=").append(((IbpsTaskFinishCmd)taskCmd).getTaskIds()).append(",")
					.append("DataMode=").append(taskCmd.getDataMode()).append(",")
					.append("Destination=").append(taskCmd.getDestination()).append(",")
					.append("BusinessKey=").append(taskCmd.getBusinessKey()).append("；");
			contentBuilder.append("业务数据=>").append(taskCmd.getBusData()).append("；");
			contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
			SocketMessageUtil.pushSomebodiesMessage(receivers, AppUtil.getProperty("admin.id", "1"), "system", contentBuilder.toString(), title, "error", AppUtil.getProperty("socket.message.expand.position", "bottom-right"),5000L);
			BpmUtil.saveBpmExecErr("finishTask", null, taskCmd);
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
		return new AsyncResult<>(null);
	}

	/**
	 * The instance columns are updated first and the bound data object second; both steps use the
	 * same loaded instance row.
	 */
	public void updateData(String instId, String data) {
		BpmInstPo inst = bpmInstRepository.get(instId);
		updateInstance(data, inst);
		updateDataObject(instId, data, inst);
	}

	private void updateDataObject(String instId, String data, BpmInstPo inst) {
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(inst.getProcDefId());
		BpmProcExtendDefine bpmProcessDefExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
		ProcBoDefine boDef = bpmProcessDefExt.getBoDefine();
		String saveType = boDef.getSaveType();

		String key = boDef.getKey();
		// The data object is read from the top-level instance, so a sub-process instance updates
		// its root instance's business data.
		IBpmProcInst topInstance = bpmInstRepository.getTopBpmProcInst(inst);
		DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(topInstance);
		// A top instance without a stored data object has nothing to merge or save.
		if (BeanUtils.isEmpty(dataObject)) {
			return;
		}
		// For "instance" save type, a data object is built from the BO key, version and new data.
		// The existing object then takes its id from the first business link's key, or "" when
		// there is none. It also takes the new BO definition, has its primary-key attribute set to
		// that key and takes the rebuilt data. Other save types merge the new data into the
		// existing object.
		if (saveType.equals("instance")) { // 流程绑定的业务数据
			List<BpmBusRelPo> busLinks = bpmBusRelRepository.getByInst(instId);
			String busKey = "";
			if (BeanUtils.isNotEmpty(busLinks)) {
				busKey = busLinks.get(0).getBusinesskey();
			}
			APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(key, boDef.getVersion(), data));
			if (!dataObjectResult.isSuccess()) {
			    throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
            }
			DataObjectModel newDataObject = dataObjectResult.getData();
			dataObject.setId(busKey);
			dataObject.setBoDef(newDataObject.getBoDef());
			dataObject.set(dataObject.getBoDef().getPkAttr().getCode(), busKey);
			dataObject.setData(newDataObject.getData());
		} else {
			dataObject.setNewData(data);
			boInstanceService.mergeDataObject(dataObject);
		}
		if (BeanUtils.isNotEmpty(dataObject)) {
			// The object is stamped with the current user, tenant and request IP before the data
			// object handler runs. It is then saved in update mode, and a failed save throws with
			// the service's state and cause.
			dataObject.setCurUserId(ContextUtil.getCurrentUserId());
			dataObject.setTenantId(TenantContext.getCurrentTenantId());
			dataObject.setOptIp(RequestUtil.getIpAddr(RequestContext.getHttpServletRequest()));
			dataObjectHandler.handSaveData(inst, dataObject);
			dataObject.setSaveMode(saveType);
			dataObject.setOperationMode("update");
			APIResult<BoResultVo> dataObjectResult = boInstanceService.save(dataObject);
			if (dataObjectResult.isFailed()) {
				throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
			}
		}
	}

	/**
	 * Copies selected values from a JSON payload onto the instance row and persists it. A non-JSON
	 * payload leaves the instance untouched. A failed system lookup throws, while a missing system
	 * just leaves mobileFieldData null.
	 */
	private void updateInstance(String data, BpmInstPo inst) {
		String mobileFieldData = null;
		/**mobileFieldDataList = [{
		 * 	"source": "param",
		 * 	"attr": "flowInstContent"
		 *  },{
		 * 	"source": "procVariable",
		 *  "attr": "flowInstContent"
		 * }]
		 */

		APIResult<SystemPo> sysResult = systemService.getByAlias(inst.getSysAlias());
		if (sysResult.isFailed()) {
			throw new NotRequiredI18nException(sysResult.getState(), sysResult.getCause());
		}
		if (BeanUtils.isNotEmpty(sysResult.getData())) {
			mobileFieldData = sysResult.getData().getMobileFieldData();
		}
		if (JacksonUtil.isJson(data)) {
			Object sqwjidObject = JacksonUtil.get(data, "sqwjid");
			// Missing sqwjid, wbdh or ssxxbm keys are stored as empty strings, not null.
			String sqwjid = Optional.ofNullable(sqwjidObject).orElse("").toString();
			Object wbdhObject = JacksonUtil.get(data, "wbdh");
			String wbdh = Optional.ofNullable(wbdhObject).orElse("").toString();
			Object ssxxbmObject = JacksonUtil.get(data, "ssxxbm");
			String ssxxbm = Optional.ofNullable(ssxxbmObject).orElse("").toString();
			//将sqwjid 更新到流程实例表中
			inst.setSqwjId(sqwjid);
			inst.setWbdh(wbdh);
			inst.setSsxxbm(ssxxbm);
			// bizData is rebuilt only when the system has a JSON mobileFieldData configuration;
			// otherwise the stored bizData is left as it was.
			if (StringUtil.isNotBlank(mobileFieldData) && JacksonUtil.isJson(mobileFieldData)) {
				Map<String, Object> bizDataMap = Maps.newHashMap();
				List<Map> mobileFieldDataList = JacksonUtil.getDTOList(mobileFieldData);
				for (Map map : mobileFieldDataList) {
					String source = MapUtil.getString(map, "source");
					// Entries whose source is not "param", such as "procVariable", are ignored.
					if ("param".equalsIgnoreCase(source)) { // 目前只处理param情况
						String attr = MapUtil.getString(map, "attr");
						// Each $_widget_name# reference contributes one key. The pattern needs a
						// leading letter followed by 1 to 17 letters, digits or underscores, so
						// names are 2 to 18 characters long. Example:
						// "$_widget_title#-$_widget_code#" reads title and code from data. When
						// nothing matches, the whole attr, such as "flowInstContent", is used as
						// the key.
						Matcher m = PATTERN.matcher(attr);
						boolean has = false;
						while (m.find()) {
							has = true;
							String mapKey = m.group(1);
							Object mapObjectValue = JacksonUtil.get(data, mapKey);
							String mapValue = Optional.ofNullable(mapObjectValue).orElse("").toString();
							// A name referenced twice just overwrites itself with the same value;
							// a missing value is stored as "".
							bizDataMap.put(mapKey, mapValue);
						}
						if (!has) {
							Object mapObjectValue = JacksonUtil.get(data, attr);
							String mapValue = Optional.ofNullable(mapObjectValue).orElse("").toString();
							bizDataMap.put(attr, mapValue);
						}
					}
				}
				inst.setBizData(JacksonUtil.toJsonString(bizDataMap));
			}
			// The full payload is stored alongside the extracted bizData, and then the instance
			// row is persisted through the domain object.
			inst.setBizDataFull(data);

			//持久化更新以后的流程实例数据
			bpmInst.update(inst);
		}
	}

	// 获取任务流转监听事件
	private ApplicationEvent getDoNextEvent(IbpsTaskFinishCmd cmd, AopType aopType) {
		// Wraps the command and the phase, PREV or POST, so listeners can tell which side of the
		// handler call raised the event.
		return new DoNextEvent(new DoNextModel(cmd, aopType));
	}

	/**
	 * Converts the engine's delegate task into a task record before creating it.
	 */
	public void create(BpmDelegateTask delegateTask) {
		bpmTaskDomain.create(BpmUtil.convertTask(delegateTask));
	}

	/**
	 * Deletes by related task id, not by the record's own id.
	 */
	public void remove(String taskId) {
		bpmTaskDomain.delByRelateTaskId(taskId);
	}

	public void delegate(String taskId,String toUser, String notifyType, String opinion,
			String curUser) throws Exception {

	}

	public void delegateMore(String taskId,List<Map> userIds, String notifyType, String opinion,
							 Map<?, ?> curUser) throws Exception {

	}
}
