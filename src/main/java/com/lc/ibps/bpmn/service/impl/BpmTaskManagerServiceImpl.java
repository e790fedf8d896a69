/*
 * Ends process instances in bulk, and also locks, unlocks, suspends and resumes single tasks. A
 * bulk end starts from comma-separated task ids, business ids or instance ids. Each id leads to
 * the instance tree under its top instance: the tree's end time and duration are stamped, its
 * executions, task assignments and tasks are deleted, its status becomes manual end, and its
 * approvals and instance rows are archived and then deleted, followed by one operation log. A
 * shared concurrent map of instance ids marks trees already taken, so ids from one tree end it
 * only once. The property bpm.task.batch.type chooses a plain loop ("foreach") or parallel workers
 * ("executor", the default); the workers copy the caller's context and gather every failure into
 * one exception.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 流程任务服务实现类。
 */
@Service
@Transactional
public class BpmTaskManagerServiceImpl implements BpmTaskManagerService {
	private static final Logger logger = LoggerFactory.getLogger(BpmTaskManagerServiceImpl.class);

	@Resource
	@Lazy
	private ActExecutionRepository actExecutionRepository;

	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;

	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;

	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;

	@Resource
	@Lazy
	private BpmTaskAssignRepository bpmTaskAssignRepository;

	@Resource
	@Lazy
	private BpmCommonStatmentService bpmCommonStatmentService;

	@Resource
	@Lazy
	private BpmProcInstService bpmInstService;

	@Autowired
	@Lazy
	private IPartyUserService partyUserService;

	@Resource
	@Lazy
	private ActExecution actExecutionDomain;

	@Resource
	@Lazy
	private BpmTaskAssign bpmTaskAssignDomain;

	@Resource
	@Lazy
	private BpmApprove bpmApproveDomain;

	@Resource
	@Lazy
	private BpmInst bpmInstDomain;

	@Resource
	@Lazy
	private BpmTask bpmTaskDomain;

	@Resource
	@Lazy
	private BpmTaskChange bpmTaskChangeDomain;

	/**
	 * taskIds wins when it is not blank and is split on commas, so "t1,t2" gives {"t1","t2"}.
	 * Otherwise bizIds is split and the ids of the tasks found for those business ids are
	 * returned, or an empty array if none are found. The result is null when both are blank;
	 * callers treat null and empty alike by returning early.
	 */
	private String[] parseTaskIds(final String taskIds, final String bizIds) {
		String[] ids = null;
		if (StringUtil.isNotBlank(taskIds)) {
			ids = StringUtil.split(taskIds, ",");
		} else if (StringUtil.isNotBlank(bizIds)) {
			String[] bizIdArr = StringUtil.split(bizIds, ",");
			List<String> bizIdList = Arrays.asList(bizIdArr);
			List<BpmTaskPo> taskPos = bpmTaskRepository.findIdsByBizIds(bizIdList);
			List<String> idsList = new ArrayList<>();
			if (BeanUtils.isNotEmpty(taskPos)) {
				for (BpmTaskPo po : taskPos) {
					idsList.add(po.getId());
				}
			}
			ids = idsList.toArray(new String[0]);
		}
		return ids;
	}

	/**
	 * Works like endProcessByTaskIds but always ends the tasks one after another on the calling
	 * thread, whatever bpm.task.batch.type says.
	 */
	public void endProcessForeachByTaskIds(final String taskIds, final String bizIds, final String messageType, final String cause, final String curUser) throws Exception {
		String[] ids = parseTaskIds(taskIds, bizIds);

		if (BeanUtils.isEmpty(ids)) {
			return;
		}

		// The task-to-instance map is built once for the whole batch. A later step can then still
		// tell which instance its task belonged to after an earlier step has deleted that task
		// with the rest of its tree.
		Map<String, String> taskIdInstIdMap = getTaskInstMap(ids);

		// Shared by every step of the batch. Keys are instance ids already taken; the value is
		// never read.
		Map<String, Integer> instIdMap = new ConcurrentHashMap<>(ids.length);
		for (String taskId : ids) {
			endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap);
		}

	}

	/**
	 * 结束多个流程
	 *
	 * @param taskIds 任务ID
	 * @param bizIds 业务ID
	 * @param messageType 消息类型
	 * @param cause 原因
	 * @param curUser 操作人
	 */
	@Override
	public void endProcessByTaskIds(final String taskIds, final String bizIds, final String messageType, final String cause, final String curUser) throws Exception {
		String[] ids = parseTaskIds(taskIds, bizIds);

		if (BeanUtils.isEmpty(ids)) {
			return;
		}

		Map<String, String> taskIdInstIdMap = getTaskInstMap(ids);

		Map<String, Integer> instIdMap = new ConcurrentHashMap<>(ids.length);

		// Matched case-insensitively; any value other than foreach or executor ends nothing.
		String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String taskId : ids) {
				endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap);
			}
		} else if ("executor".equalsIgnoreCase(batchType)) {
			endProcessByTaskIdExecutor(ids, cause, curUser, taskIdInstIdMap, instIdMap);
		}
	}

	/**
	 * 结束BPM流程
	 *
	 * @param ids 任务ID 数据
	 * @param cause 结束原因
	 * @param curUser 操作人用户ID
	 */
	private void endProcessByTaskIdExecutor(final String[] ids, final String cause, final String curUser, final Map<String, String> taskIdInstIdMap, final Map<String, Integer> instIdMap) {
		// Runs endProcessByTaskId on a pool sized from the id count and returns only when every
		// worker is done. Each worker returns its exception instead of throwing, so one failure
		// does not stop the others. All collected messages are then thrown together as one
		// NotRequiredI18nException.
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner(",");
		try {
			String name = "endProcessByTaskId";
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name, executorService);
			// These thread-bound values are read on the calling thread because the workers run on
			// other threads. Each callable installs them before its work and clears them in
			// finally, so a pooled thread carries nothing into its next task.
			ContextModelVo contextVo = ContextUtil.getContextVo();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			Map<String, String> mdcMap = LogUtil.getMDC();

			// batchSignValid is given the empty signTaskSet and errorJoiner to fill. Tasks that
			// isBatchSign then reports are kept out of the per-task loop, and any message it adds
			// makes the method throw at the end.
			Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
			BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);

			boolean hasTask = false;
			for (final String taskId : ids) {
				if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
					hasTask = true;
					// The task id is the result key, so getResults maps each task id to its
					// exception or null.
					executor.addTask(taskId, new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "endProcessByTaskId";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################endProcessByTaskId.inner.{}", taskId);
								}
								String id = UniqueIdUtil.getId();
								String taskName = StringUtil.build("endProcessByTaskId.", taskId);
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

								ContextUtil.setContextVo(contextVo);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);
								endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap);

							} catch (Exception e1) {
								return e1;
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

			// With the default "tip", the batch-sign tasks are not ended here. With "merge", each
			// group in signTaskSet becomes one worker that ends its ids in order, so ids of one
			// group never run in parallel, and the group's first failure skips the ids after it.
			String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
			if ("merge".equals(batchSign)) {
				Set<Map.Entry<String, List<String>>> entries = signTaskSet.entrySet();
				for (Iterator<Map.Entry<String, List<String>>> it = entries.iterator(); it.hasNext();) {
					hasTask = true;
					final List<String> values = it.next().getValue();
					executor.addTask(values.toString(), new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "endProcessByTaskId";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################endProcessByTaskId.inner.{}", values.toArray());
								}
								String id = UniqueIdUtil.getId();
								String taskName = StringUtil.build("endProcessByTaskId.", values.toString());
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

								ContextUtil.setContextVo(contextVo);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);
								for (String taskId : values) {
									endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap);
								}

							} catch (Exception e1) {
								return e1;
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

			// Stops an executor from starting with nothing queued, for example when every id was a
			// batch-sign task under "tip".
			if (hasTask) {
				executor.start();
				executor.waitForTasks();
				Map<String, Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				// Each non-null result is logged with its stack trace, and its cause text is
				// joined into the final message; the task id keys are not part of that message.
				results.forEach((k, v) -> {
					if (null != v) {
						logger.error("{}", v.getMessage(), v);
						errorJoiner.add(ExceptionUtil.analysisCause(v));
					}
				});
			}

			if (errorJoiner.length() > 0) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR.getCode(), errorJoiner.toString());
			}

		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	/**
	 * 结束BPM流程
	 *
	 * <pre>
	 * 1.结束执行中与完成的任务。
	 * 2.结束流程执行路径。
	 * 3.流程运行记录改为结束。
	 * </pre>
	 *
	 * @param taskId 任务ID
	 * @param cause 结束原因
	 * @param curUser 操作人用户ID
	 * @throws Exception
	 */
	private void endProcessByTaskId(final String taskId, final String cause, final String curUser, final Map<String, String> taskIdInstIdMap, final Map<String, Integer> instIdMap) throws Exception {
		// Ends the whole tree of the task's top instance. It returns quietly when the task had no
		// instance in the batch map or no longer exists, or when a sibling task already took the
		// instance. Permission is checked before the instance is taken, so a refused call leaves
		// it free for a sibling task.
		IBpmTask bpmTask = bpmTaskRepository.get(taskId);

		String tmpInstId = taskIdInstIdMap.get(taskId);
		if (logger.isDebugEnabled()) {
			logger.debug("tmpInstId={},taskId={}", tmpInstId, taskId);
		}
		if (StringUtil.isNotBlank(tmpInstId) && instIdMap.containsKey(tmpInstId) && BeanUtils.isEmpty(bpmTask)) {
			return;
		}

		// A blank id means the task was not found when the batch map was built.
		if (StringUtil.isBlank(tmpInstId)) {
			return;
		}

		if (BeanUtils.isEmpty(bpmTask)) {
			return;
		}
		BpmPermissionUtil.validatePermission(taskId, ActionType.END_PROCESS.getKey(), curUser);

		// Both instId and the batch map value are read from the task's procInstId; the mark below
		// uses the map value.
		String instId = bpmTask.getProcInstId();
		// The instance is marked before any work is done so that sibling tasks in the batch see it
		// as handled; a sibling task that marked it first ends it.
		if (instIdMap.putIfAbsent(tmpInstId, 0) != null) {
			return;
		}

		BpmInstPo inst = bpmInstRepository.get(instId);
		// A suspended instance must be resumed before it can be ended; the error carries the
		// instance subject.
		if (BeanUtils.isNotEmpty(inst) && ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus())) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getCode(), String.format(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getText(), inst.getSubject()), inst.getSubject());
		}

		// The tree is taken from the top instance, so parent and sub-process instances end
		// together even when the task sits in a sub-process.
		BpmInstPo topInst = (BpmInstPo) bpmInstRepository.getTopBpmProcInst(instId);
		if (BeanUtils.isEmpty(topInst)) {
			return;
		}

		String topInstId = topInst.getId();
		// The instances listed here are the ones stamped, cleared, set to manual end, archived and
		// deleted below.
		List<String> instList = bpmInstRepository.findIdsByParentId(topInstId, true);

		BpmInstPo tmpInst = null;
		for (String tmpInstid : instList) {
			tmpInst = bpmInstRepository.get(tmpInstid);
			tmpInst.setUpdateBy(curUser);
			tmpInst.setUpdateTime(new Date());
			tmpInst.setEndTime(new Date());
			// Duration is whole seconds from creation to now; for example, created at 10:00:00 and
			// ended at 10:05:30 gives 330.
			tmpInst.setDuration(DateUtil.between(tmpInst.getCreateTime(), tmpInst.getEndTime(), DateUnit.SECOND));
			bpmInstDomain.update(tmpInst);
		}

		// 删除执行路径。
		actExecutionDomain.delByInstList(instList);
		// 删除本身流程.
		actExecutionDomain.delete(instId);

		// 删除任务分配记录
		bpmTaskAssignDomain.delByInst(instList);
		// 删除任务数据
		bpmTaskDomain.delByInst(instList);

		// 更新待审批记录状态
		bpmApproveDomain.updStatusByWait(instId, null, NodeStatus.MANUAL_END.getKey(), curUser, cause);

		// 更新流程状态。
		bpmInstDomain.updateStatusByInstanceIds(instList, ProcInstStatus.STATUS_MANUAL_END.getKey(), curUser, cause);

		// Runs after every listed instance has its manual-end status and before the loop below
		// archives and deletes the approval and instance rows.
		bpmTaskChangeDomain.cancelChangeByInstIds(instList, curUser);

		// History is written before the live rows are deleted; a failure to archive stops the end
		// before the rows it should have copied are removed.
		for (String tmpInstid : instList) {
			// Approvals of every listed instance are archived and deleted here, while only
			// approvals still waiting on the task's own instance received the manual-end status
			// and cause above.
			bpmApproveDomain.archiveHistory(tmpInstid);
			bpmApproveDomain.delByInstId(tmpInstid);

			bpmInstDomain.createHistory(tmpInstid);
			bpmInstDomain.delete(tmpInstid);
		}

		bpmCommonStatmentService.updateTimes(cause, curUser, ProcInstStatus.STATUS_MANUAL_END.getKey());
		// The log is built from the task that triggered the end, once per tree.
		saveLog(bpmTask, BpmOperTypeEnum.MANUAL_END, curUser, cause);
	}

	/**
	 * Ids with no task row are left out of the map, which is how endProcessByTaskId recognises and
	 * skips them.
	 */
	private Map<String, String> getTaskInstMap(String[] ids) {
		Map<String, String> taskIdInstIdMap = new HashMap<>();
		List<BpmTaskPo> tasks = bpmTaskRepository.findByIds(Arrays.asList(ids));
		for (BpmTaskPo task : tasks) {
			taskIdInstIdMap.put(task.getId(), task.getProcInstId());
		}
		return taskIdInstIdMap;
	}

	/**
	 * Builds the operation log from the task and operator and stores the cause as its content.
	 */
	private void saveLog(IBpmTask bpmTask, BpmOperTypeEnum operType, String curUser, String cause) {
		BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, operType, curUser);
		po.setContent(cause);
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * 锁定任务
	 *
	 * @param userId 被锁定人ID
	 * @param taskId 任务ID
	 */
	public void lock(String userId, String taskId) {
		// 判断是否已经被锁定
		String lockUser = bpmTaskRepository.isLock(taskId);
		// isLock yields the id of the current lock holder. Any non-empty value refuses the lock
		// and names the holder, or 未知 if that user cannot be looked up.
		if (StringUtil.isNotEmpty(lockUser)) {
			String userName = getFullName(lockUser);
			throw new BaseException(StateEnum.ERROR_BPMN_UNLOCK_TASK.getCode(), String.format(StateEnum.ERROR_BPMN_UNLOCK_TASK.getText(), userName), userName);
		}
		// Task existence is checked only after the lock check passes.
		BpmTaskPo po = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(po)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		po.setLockUser(userId);
		this.bpmTaskDomain.lock(po);
	}

	/**
	 * 解锁定任务
	 *
	 * @param userId 被锁定人ID
	 * @param isSuper 是否管理员
	 * @param taskId 任务ID
	 */
	public void unlock(String userId, Boolean isSuper, String taskId) {
		// 只有管理员用户才可任意解锁任务
		if (!isSuper) {
			// 判断任务是否只能被被锁定人解锁
			String lockUser = bpmTaskRepository.isLockByUserId(taskId, userId);
			// For a non-admin, a non-empty id from isLockByUserId refuses the unlock and names
			// that user. Admins skip this check entirely.
			if (StringUtil.isNotEmpty(lockUser)) {
				String userName = getFullName(lockUser);
				throw new BaseException(StateEnum.ERROR_BPMN_LOCK_TASK.getCode(), String.format(StateEnum.ERROR_BPMN_LOCK_TASK.getText(), userName), userName);
			}
		}
		BpmTaskPo po = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(po)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		po.setLockUser(userId);
		this.bpmTaskDomain.unlock(po);
	}

	/**
	 * 返回用户姓名
	 *
	 * @param lockUser 用户id
	 * @return 用户姓名
	 */

	private String getFullName(String lockUser) {
		// Falls back to 未知 when the user service call fails or returns no user.
		User user = null;
		APIResult<PartyUserPo> userResult = partyUserService.get(lockUser);
		if (userResult.isSuccess()) {
			user = userResult.getData();
		}
		return BeanUtils.isEmpty(user) ? "未知" : user.getFullname();
	}

	/**
	 * 暂停流程
	 *
	 * @param taskId 任务ID
	 */
	public void suspendProcess(String taskId) {
		// The task is read only to pass its two instance ids to the instance service; a missing
		// task throws not-found.
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(task)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		bpmInstService.suspendProcInst(task.getProcInstId(), task.getBpmnInstId());
	}

	/**
	 * 恢复流程
	 *
	 * @param taskId 任务ID
	 */
	public void recoverProcess(String taskId) {
		// Same lookup as suspendProcess, then resumes the instance instead of suspending it.
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(task)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		bpmInstService.recoverProcInst(task.getProcInstId(), task.getBpmnInstId());
	}

	/**
	 * 批量结束流程
	 *
	 * <pre>
	 * 1.结束执行中与完成的任务。
	 * 2.结束流程执行路径。
	 * 3.流程运行记录改为结束。
	 * </pre>
	 *
	 * @param instIds 流程实例ID
	 * @param cause 结束原因
	 * @param userId 操作人id
	 * @param account 操作人账号
	 */
	public void endProcessByInstIds(String instIds, String cause, String userId, String account) throws Exception {
		// Only instance ids are accepted here; a blank string ends nothing.
		String[] ids = null;
		if (StringUtil.isNotBlank(instIds)) {
			ids = StringUtil.split(instIds, ",");
		}
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		Map<String, Integer> instIdMap = new ConcurrentHashMap<>(ids.length);
		String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String instId : ids) {
				endProcessByInstId(instId, cause, userId, account, instIdMap);
			}
		} else if ("executor".equalsIgnoreCase(batchType)) {
			endProcessByInstIdExecutor(ids, cause, userId, account, instIdMap);
		}
	}

	/**
	 * Ends the whole tree of the given instance's top instance and writes one log against that top
	 * instance.
	 */
	private void endProcessByInstId(String instId, String cause, String userId, String account, Map<String, Integer> instIdMap) throws Exception {
		if (StringUtil.isBlank(instId)) {
			return;
		}

		// Unlike the task variant, every instance in the tree is also marked below, so an id from
		// the same tree that comes later in the batch is skipped; on parallel threads the mark of
		// the top instance below decides which id of a tree ends it.
		if (StringUtil.isNotBlank(instId) && instIdMap.putIfAbsent(instId, 0) != null) {
			return;
		}

		BpmInstPo inst = bpmInstRepository.get(instId);

		if (BeanUtils.isNotEmpty(inst) && ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus())) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getCode(), String.format(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getText(), inst.getSubject()), inst.getSubject());
		}

		BpmInstPo topInst = (BpmInstPo) bpmInstRepository.getTopBpmProcInst(instId);
		if (BeanUtils.isEmpty(topInst)) {
			return;
		}

		String topInstId = topInst.getId();
		// When the given id is a child, the top id is also taken, and the call returns if another
		// id of the same tree took it first. When the given id is the top, it was already taken
		// above.
		if (!topInstId.equals(instId) && instIdMap.putIfAbsent(topInstId, 0) != null) {
			return;
		}
		// For example, with "p,c" run in a loop, c a child of p, and c in this list: p takes every
		// id of its tree, so the later c finds itself taken and returns.
		List<String> instList = bpmInstRepository.findIdsByParentId(topInstId, true);

		BpmInstPo tmpInst = null;
		for (String tmpInstid : instList) {
			// Plain put is enough here, since this call already owns the tree through its top id.
			instIdMap.put(tmpInstid, 0);
			tmpInst = bpmInstRepository.get(tmpInstid);
			tmpInst.setUpdateBy(userId);
			tmpInst.setUpdateTime(new Date());
			tmpInst.setEndTime(new Date());
			tmpInst.setDuration(DateUtil.between(tmpInst.getCreateTime(), tmpInst.getEndTime(), DateUnit.SECOND));
			bpmInstDomain.update(tmpInst);
		}

		// 删除执行路径。
		actExecutionDomain.delByInstList(instList);
		// 删除本身流程.
		actExecutionDomain.delete(instId);

		// 删除任务分配记录
		bpmTaskAssignDomain.delByInst(instList);
		// 删除任务数据
		bpmTaskDomain.delByInst(instList);

		// 更新待审批记录状态
		bpmApproveDomain.updStatusByWait(instId, null, NodeStatus.MANUAL_END.getKey(), userId, cause);

		// 更新流程状态。
		bpmInstDomain.updateStatusByInstanceIds(instList, ProcInstStatus.STATUS_MANUAL_END.getKey(), userId, cause);

		bpmTaskChangeDomain.cancelChangeByInstIds(instList, userId);

		// Approvals of every listed instance are archived and deleted here. Only approvals still
		// waiting on the given instance received the manual-end status above.
		for (String tmpInstid : instList) {
			bpmApproveDomain.archiveHistory(tmpInstid);
			bpmApproveDomain.delByInstId(tmpInstid);

			bpmInstDomain.createHistory(tmpInstid);
			bpmInstDomain.delete(tmpInstid);
		}

		bpmCommonStatmentService.updateTimes(cause, userId, ProcInstStatus.STATUS_MANUAL_END.getKey());

		// The log is built from the top instance, because no task is at hand in this variant.
		BpmOperLogPo po = BpmOperLogBuilder.build(topInst, BpmOperTypeEnum.MANUAL_END, userId);
		po.setContent(cause);
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * Follows the same parallel pattern as endProcessByTaskIdExecutor, with one worker per
	 * instance id and no batch-sign handling. Failures of all workers are joined into one
	 * exception once every worker has finished.
	 */
	private void endProcessByInstIdExecutor(String[] ids, String cause, String userId, String account, Map<String, Integer> instIdMap) {
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner(",");
		try {
			String name = "endProcessByInstId";
			executorService = MultiTaskExcutorUtil.getDefaultExcutorService(ids.length);
			executor = new MultiTaskExecutor(name, executorService);
			ContextModelVo contextVo = ContextUtil.getContextVo();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			Map<String, String> mdcMap = LogUtil.getMDC();

			boolean hasTask = false;
			for (final String instId : ids) {
				hasTask = true;
				executor.addTask(instId, new Callable<Exception>() {
					@Override
					public Exception call() throws Exception {
						String step = "endProcessByInstId";
						try {
							if (logger.isDebugEnabled()) {
								logger.debug("########################endProcessByInstId.inner.{}", instId);
							}
							String id = UniqueIdUtil.getId();
							String taskName = StringUtil.build("endProcessByInstId.", instId);
							StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

							// Context is installed and cleared for each worker as in the task
							// variant, so pooled threads start clean.
							ContextUtil.setContextVo(contextVo);
							RequestContextHolder.setRequestAttributes(requestAttributes);
							LogUtil.setMDC(mdcMap);
							endProcessByInstId(instId, cause, userId, account, instIdMap);

						} catch (Exception e1) {
							return e1;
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
						errorJoiner.add(ExceptionUtil.analysisCause(v));
					}
				});
			}

			if (errorJoiner.length() > 0) {
				throw new NotRequiredI18nException(StateEnum.ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR.getCode(), errorJoiner.toString());
			}

		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}
}
