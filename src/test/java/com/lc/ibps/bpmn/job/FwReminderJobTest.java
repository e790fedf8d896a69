package com.lc.ibps.bpmn.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskActionServiceImpl;

/**
 * The reminder job on the open tasks of instances of the sample definition, started through the
 * service with the reminders in the definition's settings; their approvals are dated a day back,
 * so the reminders' times have come. The job reads the instances' variables from the engine.
 */
class FwReminderJobTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmTaskReminderRec bpmTaskReminderRec;
	@Resource
	private Scheduler scheduler;
	@Resource
	private ConfigurableEnvironment environment;

	/**
	 * A reminder of the settings JSON: 60 minutes after its start, every 30 minutes, twice, no
	 * due time, unless the field pairs say otherwise.
	 */
	private static Map<String, Object> reminder(String msgId, String userType, String userContent, Object... fields) {
		Map<String, Object> reminder = new LinkedHashMap<>();
		reminder.put("name", msgId);
		reminder.put("msgId", msgId);
		reminder.put("startTime", 60);
		reminder.put("interval", 30);
		reminder.put("dueTime", 0);
		reminder.put("sendTimes", 2);
		// userSettings is stored as a JSON string of one setting, not as a nested list.
		reminder.put("userSettings", JacksonUtil.toJsonString(Collections.singletonList(Map.of("type", userType, "content", userContent))));
		for (int i = 0; i < fields.length; i += 2) {
			reminder.put((String) fields[i], fields[i + 1]);
		}
		return reminder;
	}

	private static Map<String, Object> onTask1(String msgId, Object... fields) {
		// The node fields come first, so a caller's pair can override them, as tpl-completed does
		// with relNodeEvent.
		List<Object> all = new ArrayList<>(Arrays.asList("relNodeId", "task1", "relNodeEvent", "create"));
		all.addAll(Arrays.asList(fields));
		return reminder(msgId, "pendingApprover", "task1", all.toArray());
	}

	/**
	 * The sample definition with the global reminders and those of task1; task2 has none.
	 */
	private static BpmDefinePo deploy(List<Map<String, Object>> global, List<Map<String, Object>> task1) {
		// task2 has no reminders key at all, so an instance moved on to task2 has nothing to be
		// reminded of.
		return TestData.deploy(JacksonUtil.toJsonString(Map.of("global", Map.of("id", "leave", "reminders", global),
				"nodes", Arrays.asList(Map.of("id", "task1", "nodeType", "userTask", "reminders", task1), Map.of("id", "task2", "nodeType", "userTask")))));
	}

	/**
	 * The open task of a new instance of five days (with leave-hr as its variable applicant), at
	 * task2 when asked; the instance's approvals are dated a day back.
	 */
	private BpmTaskPo start(BpmDefinePo def, boolean toTask2) throws Exception {
		IbpsProcInstCmd cmd = TestData.startCmd(def, 5);
		cmd.addVariable("applicant", "leave-hr");
		String instId = bpmProcInstService.startProcInst(cmd).getId();
		if (toTask2) {
			// The second instance is agreed on to task2, the node without reminders.
			bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(instId), "leave-dept", "agree"));
		}
		// 86,400,000 ms is 24 hours, far past the 60-minute start, so the reminders are due at
		// once.
		TestData.jdbc().update("update bpm_approve set create_time = ? where proc_inst_id = ?", new Date(System.currentTimeMillis() - 86_400_000), instId);
		return TestData.openTask(instId);
	}

	/** receiver:template:task of each reminder message sent */
	private static List<String> messages() {
		return TestData.jdbc().queryForList("select receiver, template_code, content from fw_message where template_code like 'tpl-%' order by create_time, id").stream()
				.map(m -> m.get("receiver") + ":" + m.get("template_code") + ":" + JacksonUtil.toMap((String) m.get("content")).get("taskId"))
				.collect(Collectors.toList());
	}

	private static String overdue(BpmTaskPo task) {
		return TestData.jdbc().queryForObject("select be_overdue from bpm_task where id = ?", String.class, task.getId());
	}

	private static void backdateReminders(String taskId) {
		// 31 minutes back is one more than the 30-minute interval, so the next send falls due.
		TestData.jdbc().update("update bpm_task_reminder_rec set remind_time = ? where task_id = ?", new Date(System.currentTimeMillis() - 31 * 60_000), taskId);
	}

	private static void run() throws Exception {
		// Called directly, the job runs on the test's own thread; only the scheduler test runs it
		// on a Quartz thread.
		new FwReminderJob().executeJob(null);
	}

	@Test
	void remindsTheUsersOfTheNodesTaskWithinItsCountAndInterval() throws Exception {
		BpmDefinePo def = deploy(Collections.emptyList(), Collections.singletonList(onTask1("tpl-remind")));
		BpmTaskPo task = start(def, false);
		BpmTaskPo other = start(def, true);
		// A record for a task that does not exist; after the run leave-dept has only the real
		// task's record.
		bpmTaskReminderRec.create(new BpmTaskReminderRecPo(null, def.getDefId(), "gone", new Date(), "leave-dept", task.getProcInstId(), (short) 1));

		run();
		String sent = "leave-dept:tpl-remind:" + task.getId();
		assertEquals(Arrays.asList(sent), messages());
		assertEquals(Arrays.asList(task.getId()), TestData.jdbc().queryForList("select task_id from bpm_task_reminder_rec where user_id = 'leave-dept'", String.class));
		assertEquals("Y", overdue(task));
		// The instance at task2 is neither reminded nor marked overdue.
		assertNull(overdue(other));

		// Run again at once: the interval has not passed, so nothing new is sent.
		run();
		assertEquals(Arrays.asList(sent), messages());
		backdateReminders(task.getId());
		run();
		assertEquals(Arrays.asList(sent, sent), messages());
		backdateReminders(task.getId());
		// With sendTimes 2 reached, a further due run sends no third message.
		run();
		assertEquals(Arrays.asList(sent, sent), messages());
	}

	@Test
	void remindsOnlyWhereTheConditionStartAndDueTimesAllow() throws Exception {
		// A script reminder that returns the variable applicant, leave-hr, as its only user.
		String applicant = "[new com.lc.ibps.bpmn.model.DefaultBpmIdentity(applicant, '', 'employee')] as Set";
		// Only tpl-global passes: days 5 > 3 holds, but not > 10; the 120-minute due time is a day
		// past; a 10,000,000-minute start is not reached; tpl-completed waits for completion.
		BpmDefinePo def = deploy(Collections.singletonList(reminder("tpl-global", "script", applicant, "cronExpression", "days > 3")),
				Arrays.asList(onTask1("tpl-condition", "cronExpression", "days > 10"), onTask1("tpl-due", "dueTime", 120),
						onTask1("tpl-later", "startTime", 10_000_000), onTask1("tpl-completed", "relNodeEvent", "complete")));
		BpmTaskPo task = start(def, false);

		run();
		assertEquals(Arrays.asList("leave-hr:tpl-global:" + task.getId()), messages());
	}

	/**
	 * Fired on the scheduler, the job runs on a Quartz thread; with tenants on, a tenant's failed
	 * run is saved as the job's error. The rows are committed, for the job's threads to see them.
	 */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	void aFailedRunOnTheSchedulerIsSavedAsTheJobsError() throws Exception {
		try {
			// The global reminder's condition script throws, so each tenant's run fails.
			start(deploy(Collections.singletonList(reminder("tpl-fail", "script", "", "cronExpression", "throw new IllegalStateException('条件出错')")),
					Collections.emptyList()), false);
			// Added first so it takes precedence over the other property sources; it is removed in
			// finally so later tests run without tenants.
			environment.getPropertySources().addFirst(new MapPropertySource("tenants", Map.of("tenant.enabled", "true")));
			scheduler.triggerJob(JobKey.jobKey("fwReminderJob"));
			List<String> errors = Collections.emptyList();
			// The job runs on a Quartz thread, so this polls up to about 10 seconds for the saved
			// error.
			for (int i = 0; i < 100 && errors.isEmpty(); i++) {
				Thread.sleep(100);
				errors = TestData.jdbc().queryForList("select exception_message from bpm_message_err where type = 'quartzErr'", String.class);
			}
			assertEquals(1, errors.size());
			assertTrue(errors.get(0).contains("条件出错"), errors.get(0));
		} finally {
			environment.getPropertySources().remove("tenants");
			// The rows were committed, so they are removed by hand.
			TestData.clean();
		}
	}
}
