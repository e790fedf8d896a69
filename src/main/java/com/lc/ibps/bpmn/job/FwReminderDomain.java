/*
 * Runs the workflow task reminder job: for each tenant, plus a platform entry with id -999, it
 * queues a task on a multi-task executor that switches the tenant context and data source and then
 * calls internalExecute. internalExecute loads pending tasks, groups reminder settings by process
 * definition, and filters them by node, send count, cron condition and a reference start time
 * before passing them to handleReminder. handleReminder checks, per user, the sent count, begin
 * time, interval since the last record and due time, then sends a message and records it under a
 * uniqueness lock. Errors from all tenants are joined and saved as one Quartz error log, and tasks
 * that reached a reminder are marked as about to be overdue.
 */
package com.lc.ibps.bpmn.job;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.FwMessageType;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.utils.BpmTaskReminderIdentityUtil;
import com.lc.ibps.bpmn.utils.FwMessageBuildUtil;
import com.lc.ibps.bpmn.utils.FwNotifyUtil;
import com.lc.ibps.bpmn.utils.MultiTaskExcutorUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.bpmn.utils.QuarzLogUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 流程节点的消息提醒定时任务
 */
@Service
public class FwReminderDomain extends AbsDomain {
	// 是否启用新消息
	@Value("${bpm.message.new-open:true}")
	private boolean isNewMessageOpen;

	private final static Logger logger = LoggerFactory.getLogger(FwReminderDomain.class);

	public void execute() throws Exception {

		// Without multi-tenancy, the reminders run once on the calling thread with no executor and
		// no error collection.
		if (!TenantUtil.isTenantEnabled()) {
			internalExecute();
			return;
		}
		List<Map> tenants = TenantQueryUtil.findAllPassed4Bpm();
		//平台
		Map<String, String> mainTenant = new HashMap<String, String>();
		mainTenant.put("id", "-999");
		// The platform entry is appended so the platform's own data is processed alongside every
		// tenant returned by the query.
		tenants.add(mainTenant);

		if (BeanUtils.isEmpty(tenants)) {
			// 执行默认的内容
			internalExecute();
			return;
		}

		// The pool is sized by the tenant count, platform entry included.
		ExecutorService executorService = MultiTaskExcutorUtil.getDefaultExcutorService(tenants.size());

		StringJoiner errorJoiner = new StringJoiner(",");

		MultiTaskExecutor executor = new MultiTaskExecutor("fwReminderJobs", executorService);

		// The token is read once on the calling thread and handed to every tenant task, which sets
		// it on its own thread.
		String token = ContextUtil.getCurrentAccessToken();
		boolean hasTask = false;
		for (Map tenant : tenants) {
			String tenantId = tenant.get("id").toString();
			hasTask = true;
			// Each task is keyed by tenant id, so the results map read later is keyed the same
			// way.
			addTask(executor, token, tenantId);
		}
		if (hasTask) {
			executeAndReadErrorMessage(executor, errorJoiner);
		}
		// Errors are persisted only when at least one tenant failed, as a single comma-joined
		// message.
		if (errorJoiner.length() > 0) {
			saveQuartzErr(errorJoiner);
		}
	}

	/**
	 * Reads the quartz group, job and trigger from headers of the current HTTP request; a run on
	 * a Quartz thread has no request, and its error is saved without them.
	 */
	private void saveQuartzErr(StringJoiner errorJoiner) throws UnsupportedEncodingException {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (attributes == null) {
			QuarzLogUtil.saveQuartzErr(null, null, null, new Date(), new Date(), 0L, errorJoiner.toString(), 0);
			return;
		}
		attributes.getRequest().setCharacterEncoding("UTF-8");
		HttpServletRequest request = attributes.getRequest();
		String group = request.getHeader("quartz_group");
		String job = request.getHeader("quartz_job");
		String trigger = request.getHeader("quartz_trigger");

		QuarzLogUtil.saveQuartzErr(job, trigger, group, new Date(), new Date(), 0L, errorJoiner.toString(), 0);
	}

	private void executeAndReadErrorMessage(MultiTaskExecutor executor, StringJoiner errorJoiner) {
		// The executor must finish all tenant tasks before results are read; each value is the
		// exception a task returned, or null on success.
		executor.start();
		executor.waitForTasks();
		Map<String, Exception> results = executor.getResults();
		if (logger.isDebugEnabled()) {
			logger.debug("executor results => {}", results);
		}
		// 读取所有错误信息
		results.forEach((k, v) -> {
			if (null != v) {
				logger.error("{}", v.getMessage(), v);
				// Only non-null entries are failures, and each adds one cause text to the joined
				// message.
				errorJoiner.add(ExceptionUtil.analysisCause(v));
			}
		});
	}

	// 为租户添加催办执行任务
	private void addTask(MultiTaskExecutor executor, String token, String tenantId) {
		// Failures are returned rather than thrown, so one tenant's exception does not stop the
		// others and ends up in the results map.
		executor.addTask(tenantId, new Callable<Exception>() {
			@Override
			public Exception call() throws Exception {
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("######################## reminder.inner.{}", tenantId);
					}
					// The tenant object, the data source alias and the token must be set before
					// internalExecute so its repository calls run against this tenant.
					TenantContext.forceTenantObject(TenantQueryUtil.get(tenantId));
					String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(tenantId, TenantUtil.getProviderId());

					if (StringUtil.isNotBlank(dsAlias)) {
						DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
					}
					TenantContext.setTenantToken(token);
					internalExecute();
				} catch (Exception e) {
					return e;
				} finally {
					// Cleanup runs on both success and failure, so context set for this tenant
					// does not remain on the worker thread.
					RequestContextHolder.resetRequestAttributes();
					TenantContext.clearTenantToken();
					ContextUtil.cleanAll();
					DbContextHolder.setDataSource(TenantContext.getTenantDsAlias(), DbUtil.getCurDBtype());
					TenantContext.clearForceTenantObject();
				}
				return null;
			}
		});

	}

	/**
	 * <pre>
	 * 1、获取流程待办的节点。
	 * 2、获取节点设置的消息提醒。
	 * 3、计算消息提醒时间是否达到循环规则，得到需要提醒的待办。
	 * 4、通过配置获取需要通知的用户，并进行消息通知。
	 * 5、更新待办的即将逾期状态。
	 * </pre>
	 * @throws MessagingException
	 */
	private void internalExecute() throws MessagingException, Exception {
		// Expired reminder records are removed before pending tasks are read.
		bpmTaskReminderRecDomain.delExpired();
		// 1、获取流程待办的节点
		List<BpmTaskPo> reminderTasks = bpmTaskRepository.findFwReminderTask();
		if (BeanUtils.isEmpty(reminderTasks)) {
			if (logger.isDebugEnabled()) {
				logger.debug("=======================节点没有待催办的任务===============================");
			}
			return;
		}

		// Definition ids are de-duplicated so the reminder settings for all tasks are fetched in
		// one query.
		Set<String> defIds = new HashSet<>();
		for (BpmTaskPo bpmTask : reminderTasks) {
			defIds.add(bpmTask.getProcDefId());
		}
		// 2、获取节点设置的消息提醒
		Map<String, List<BpmTaskReminderPo>> reminderMap = bpmTaskReminderRepository.findByDefIds(new ArrayList<String>(defIds));

		List<String> updateToBeOverdueIds = Lists.newArrayList();
		for (BpmTaskPo reminderTask : reminderTasks) {
			// 工作流任务设置的消息提醒
			List<BpmTaskReminderPo> taskReminders = reminderMap.get(reminderTask.getProcDefId());
			if (BeanUtils.isEmpty(taskReminders)) {
				continue;
			}

			// Instance variables are read once per task and shared by all of that task's
			// reminders.
			Map<String, Object> vars = getVariables(reminderTask.getBpmnInstId());
			for (BpmTaskReminderPo taskReminder : taskReminders) {
				// A node's reminder is for the tasks of that node; one without a node is for every task.
				if (StringUtil.isNotBlank(taskReminder.getNodeId()) && !taskReminder.getNodeId().equals(reminderTask.getNodeId())) {
					continue;
				}
				// A reminder with a send count of zero or less is never sent.
				if (!(taskReminder.getSendTimes().shortValue() > 0)) {
					continue;
				}

				// 3、计算消息提醒时间是否达到循环规则，得到需要提醒的待办
				Pair<Boolean, Date> pair = continuable(taskReminder, reminderTask, vars);
				boolean continuable = pair.getFirst();
				if (continuable) {
					continue;
				}

				if (logger.isDebugEnabled()) {
					if (StringUtil.isNotBlank(taskReminder.getNodeId())) {
						logger.debug("=======================节点催办：流程名【{}】/节点ID【{}】/节点名【{}】/催办名【{}】=======================", reminderTask.getProcDefName(), reminderTask.getNodeId(), reminderTask.getName(), taskReminder.getName());
					} else {
						logger.debug("=======================全局催办：流程名【{}】/催办名【{}】=======================", reminderTask.getProcDefName(), taskReminder.getName());
					}
				}

				// 4、通过配置获取需要通知的用户，并进行消息通知
				Set<String> userIdSet = BpmTaskReminderIdentityUtil.handleIdentity(reminderTask, taskReminder, vars);
				// With new messages turned off, or no users resolved, nothing is sent, but the
				// task is still queued for the overdue update below.
				if (isNewMessageOpen && BeanUtils.isNotEmpty(userIdSet)) {
					handleReminder(reminderTask, taskReminder, userIdSet, pair.getSecond());
				}

				// 5、记录需要更新即将逾期状态的待办
				updateToBeOverdueIds.add(reminderTask.getId());
			}

		}

		if (BeanUtils.isNotEmpty(updateToBeOverdueIds)) {
			bpmTaskDomain.updateToBeOverdue(updateToBeOverdueIds);
		}
	}

	/**
	 * 验证提醒时间。
	 */
	private Pair<Boolean, Date> continuable(BpmTaskReminderPo taskReminder, BpmTaskPo task, Map<String, Object> vars) {
		// A false cron condition skips the reminder before any reference time is queried.
		boolean conExpResult = executeCronExpression(taskReminder.getCronExpression(), vars);
		if (!conExpResult) {
			if (logger.isDebugEnabled()) {
				logger.debug("=======================没有达到执行条件===============================");
			}
			return Pair.of(true, null);
		}

		// A node reminder counts from the create or complete time of its related node and event; a
		// global one counts from an instance-wide start time.
		if (StringUtil.isNotBlank(taskReminder.getNodeId())) {
			Date taskStartTime = bpmTaskReminderRepository.getRelStartTime(task.getProcInstId(), taskReminder.getRelNodeId(), taskReminder.getRelNodeEvent());
			if (taskStartTime == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("==================未获取到节点催办的相对节点的创建或者完成时间==================");
				}
				return Pair.of(true, null);
			}
			return Pair.of(false, taskStartTime);
		} else {
			Date globalStartTime = bpmTaskReminderRepository.getGlobalStartTime(task.getProcInstId());
			if (globalStartTime == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("==================未获取全局催办的相对计算时间==================");
				}
				return Pair.of(true, null);
			}
			return Pair.of(false, globalStartTime);
		}
	}

	/**
	 * 发送提醒。
	 *
	 * @throws MessagingException
	 */
	private void handleReminder(BpmTaskPo task, BpmTaskReminderPo taskReminder, Set<String> userIdSet, Date taskStartTime) throws MessagingException {
		int needRemindTimes = taskReminder.getSendTimes().shortValue(); // 催办设置的总次数
		int reminderStart = taskReminder.getStartTime(); // 催办开始的时间
		int interval = taskReminder.getInterval(); // 催办间隔时间

		String bpmTaskId = task.getId();
		String procDefId = task.getProcDefId();
		String procInstanceId = task.getProcInstId();
		// 催办
		Map<String, Integer> amountMap = bpmTaskReminderRecRepository.findAmountByUserTaskId(bpmTaskId, new ArrayList<String>(userIdSet), REMIND.shortValue());
		for (String userId : userIdSet) {
			// 已经催办次数
			int reminderTimes = BeanUtils.isNotEmpty(amountMap) && BeanUtils.isNotEmpty(amountMap.get(userId)) ? amountMap.get(userId).intValue() : 0;
			if (reminderTimes >= needRemindTimes) {
				if (logger.isDebugEnabled()) {
					logger.debug("=======================已达到指定的催办次数=======================");
				}
				continue;
			}
			// 计算本次催办应开始的相对时间
			int relBeginTime = reminderStart + interval * reminderTimes;
			// 未到规则的开始时间
			boolean isNotBeginTime = isNotBeginTime(relBeginTime, taskStartTime, taskReminder.getRelTimeType(), userId);
			if (isNotBeginTime) {
				if (logger.isDebugEnabled()) {
					logger.debug("=======================催办时间未到===============================");
				}
				continue;
			}
			// 间隔时间
			boolean isRightTime = isRightTime(bpmTaskId, relBeginTime, taskStartTime, interval, taskReminder.getRelTimeType(), userId);
			if (!isRightTime) {
				if (logger.isDebugEnabled()) {
					logger.debug("=======================催办间隔时间未达到===============================");
				}
				continue;
			}
			// 失效时间
			int relCompleteTime = taskReminder.getDueTime();
			boolean isCompleteDate = isCompleteDate(relCompleteTime, taskStartTime, taskReminder.getRelTimeType(), userId);
			if (isCompleteDate) {
				if (logger.isDebugEnabled()) {
					logger.debug("=======================催办时间已过期=============================");
				}
				continue;
			}

			// 确保相同的消息只发一次
			IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
			try {
				// The key joins task id and user id with a dot, so concurrent runs cannot send the
				// same task's reminder to the same user twice.
				String handlerKey = StringUtil.build(task.getId(), ".", userId);
				uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator2(handlerKey, "fw-reminder", null, null);
				HandlerValidationErrors errors = uniqueHandlerValidator.validate(new String[]{handlerKey});
				// When validation reports an error, this user is skipped quietly and no record is
				// written.
				if (null == errors || !errors.hasError()) {
					// 发送提醒信息
					sendMsg(task, taskReminder, userId);

					// 添加提醒记录
					BpmTaskReminderRecPo rec = new BpmTaskReminderRecPo(UniqueIdUtil.getId(), procDefId, bpmTaskId, new Date(), userId, procInstanceId, REMIND);
					// The record is created only after a successful send; it raises the count read
					// at the next run and becomes the last record that isRightTime measures from.
					bpmTaskReminderRecDomain.create(rec);
				}
			} catch (Exception e) {
				// Any failure is wrapped and thrown, so the users after this one are not processed
				// and the tenant task returns the exception.
				throw new BaseException(e);
			} finally {
				// 释放自己占用的队列。
				HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
			}
		}
	}

	/**
	 * Starts from the scheduled begin time, or from the last sent record if one exists, then adds
	 * interval with TimeUtil.getNextTime field Calendar.MINUTE.
	 */
	private boolean isRightTime(String bpmTaskId, int relBeginTime, Date taskStartTime, int interval, String relTimeType, String userId) {
		// 应开始提醒的时间
		Date lastDate = parseBeginDate(relBeginTime, taskStartTime, relTimeType);
		// 一条用户的待办的最后一次催办记录
		BpmTaskReminderRecPo lastReminderRec = bpmTaskReminderRecRepository.getLastReminderRec(bpmTaskId, userId);
		if (BeanUtils.isNotEmpty(lastReminderRec)) {
			lastDate = lastReminderRec.getRemindTime();
		}
		// 计算应提醒的时间
		Date nextRemindTime = new Date(TimeUtil.getNextTime(Calendar.MINUTE, interval, lastDate.getTime()));
		// The interval is kept from the last reminder sent: its time plus the interval must have come.
		return BeanUtils.isEmpty(lastReminderRec) || !nextRemindTime.after(new Date());
	}

	/**
	 * 发消息。
	 *
	 * @throws MessagingException
	 */
	private void sendMsg(BpmTaskPo task, BpmTaskReminderPo taskReminder, String userId) throws MessagingException {
		PartyUserPo partyUser = PartyUtil.getUser(userId);
		List<Map<String, String>> bpmIdentities = new ArrayList<>();
		// The message goes to a single identity built from the user's name and identity type.
		Map<String, String> identity = FwMessageBuildUtil.buildIdentity(userId, partyUser.getName(), partyUser.getIdentityType());
		bpmIdentities.add(identity);
		FwNotifyUtil.notifySpecial(FwMessageType.BPMN_REMINDER.getKey(), task.getId(), bpmIdentities, taskReminder.getMsgId());
	}

}
