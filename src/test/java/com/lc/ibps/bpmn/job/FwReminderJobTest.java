package com.lc.ibps.bpmn.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.InstTestData;
import com.lc.ibps.bpmn.TaskData;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

/**
 * The reminder job on tasks of the sample definition whose approvals were made long ago (so the
 * reminders' times have come). The tasks come from no engine instance: the instance variables
 * the job reads are given by a stand-in of the engine service for the test's length.
 */
class FwReminderJobTest extends BaseTest {

	@Resource
	private FwReminderDomain fwReminderDomain;
	@Resource
	private BpmTaskReminderRec bpmTaskReminderRec;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private Scheduler scheduler;
	@Resource
	private ConfigurableEnvironment environment;

	private Object engine;

	@BeforeEach
	void instanceVariables() {
		NatProInstService variables = mock(NatProInstService.class);
		when(variables.getVariables(any())).thenReturn(Map.of("days", 5, "applicant", "ru2"));
		Object target = AopTestUtils.getTargetObject(fwReminderDomain);
		engine = ReflectionTestUtils.getField(target, "natProInstService");
		ReflectionTestUtils.setField(target, "natProInstService", variables);
	}

	@AfterEach
	void engineBack() {
		Object target = AopTestUtils.getTargetObject(fwReminderDomain);
		ReflectionTestUtils.setField(target, "natProInstService", engine);
	}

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
		reminder.put("userSettings", JacksonUtil.toJsonString(Collections.singletonList(Map.of("type", userType, "content", userContent))));
		for (int i = 0; i < fields.length; i += 2) {
			reminder.put((String) fields[i], fields[i + 1]);
		}
		return reminder;
	}

	private static BpmDefinePo deploy(List<Map<String, Object>> global, List<Map<String, Object>> task1) {
		return TaskData.deploy(JacksonUtil.toJsonString(Map.of("global", Map.of("id", "leave", "reminders", global),
				"nodes", Arrays.asList(Map.of("id", "task1", "nodeType", "userTask", "reminders", task1), Map.of("id", "task2", "nodeType", "userTask")))), null, null);
	}

	private static Map<String, Object> onTask1(String msgId, Object... fields) {
		List<Object> all = new ArrayList<>(Arrays.asList("relNodeId", "task1", "relNodeEvent", "create"));
		all.addAll(Arrays.asList(fields));
		return reminder(msgId, "pendingApprover", "task1", all.toArray());
	}

	/** receiver:template:task of each reminder message sent */
	private List<String> messages() {
		return jdbcTemplate.queryForList("select receiver, template_code, content from fw_message where template_code like 'tpl-%' order by create_time, id").stream()
				.map(m -> m.get("receiver") + ":" + m.get("template_code") + ":" + JacksonUtil.toMap((String) m.get("content")).get("taskId"))
				.collect(Collectors.toList());
	}

	private void backdateReminders(String taskId) {
		jdbcTemplate.update("update bpm_task_reminder_rec set remind_time = ? where task_id = ?", new Date(System.currentTimeMillis() - 31 * 60_000), taskId);
	}

	private static void run() throws Exception {
		new FwReminderJob().executeJob(null);
	}

	@Test
	void remindsTheUsersOfTheNodesTaskWithinItsCountAndInterval() throws Exception {
		TaskData.users("ru1", "用户一", "ru2", "用户二");
		BpmDefinePo def = deploy(Collections.emptyList(), Collections.singletonList(onTask1("tpl-remind")));
		BpmInstPo inst = InstTestData.inst(def, "running", "ru2", null);
		BpmTaskPo task = TaskData.task(def, "task1", inst.getId(), "ru1");
		BpmTaskPo other = TaskData.task(def, "task2", inst.getId(), "ru2");
		InstTestData.approve(inst, task.getId(), "task1", "pending", null);
		bpmTaskReminderRec.create(new BpmTaskReminderRecPo(null, def.getDefId(), "gone", new Date(), "ru1", inst.getId(), (short) 1));

		run();
		String sent = "ru1:tpl-remind:" + task.getId();
		assertEquals(Arrays.asList(sent), messages());
		assertEquals(Arrays.asList(task.getId()), jdbcTemplate.queryForList("select task_id from bpm_task_reminder_rec where user_id = 'ru1'", String.class));
		assertEquals("Y", jdbcTemplate.queryForObject("select be_overdue from bpm_task where id = ?", String.class, task.getId()));
		assertNull(jdbcTemplate.queryForObject("select be_overdue from bpm_task where id = ?", String.class, other.getId()));

		run();
		assertEquals(Arrays.asList(sent), messages());
		backdateReminders(task.getId());
		run();
		assertEquals(Arrays.asList(sent, sent), messages());
		backdateReminders(task.getId());
		run();
		assertEquals(Arrays.asList(sent, sent), messages());
	}

	@Test
	void remindsOnlyWhereTheConditionStartAndDueTimesAllow() throws Exception {
		TaskData.users("ru1", "用户一", "ru2", "用户二");
		String applicant = "[new com.lc.ibps.bpmn.model.DefaultBpmIdentity(applicant, '', 'employee')] as Set";
		BpmDefinePo def = deploy(Collections.singletonList(reminder("tpl-global", "script", applicant, "cronExpression", "days > 3")),
				Arrays.asList(onTask1("tpl-condition", "cronExpression", "days > 10"), onTask1("tpl-due", "dueTime", 120),
						onTask1("tpl-later", "startTime", 10_000_000), onTask1("tpl-completed", "relNodeEvent", "complete")));
		BpmInstPo inst = InstTestData.inst(def, "running", "ru2", null);
		BpmTaskPo task = TaskData.task(def, "task1", inst.getId(), "ru1");
		InstTestData.approve(inst, null, "startNode", "start", "ru2");
		InstTestData.approve(inst, task.getId(), "task1", "pending", null);

		run();
		assertEquals(Arrays.asList("ru2:tpl-global:" + task.getId()), messages());
	}

	/**
	 * Fired on the scheduler, the job runs on a Quartz thread; with tenants on, a tenant's failed
	 * run is saved as the job's error. The rows are committed, for the job's threads to see them.
	 */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	void aFailedRunOnTheSchedulerIsSavedAsTheJobsError() throws Exception {
		environment.getPropertySources().addFirst(new MapPropertySource("tenants", Map.of("tenant.enabled", "true")));
		jdbcTemplate.update("insert into bpm_task (id, node_id, proc_def_id, proc_inst_id, create_time) values ('qt1', 'task1', 'qd1', 'qi1', ?)", new Date());
		jdbcTemplate.update("insert into bpm_task_reminder (id, proc_def_id, cron_expression, send_times) values ('qr1', 'qd1', ?, 1)", "throw new IllegalStateException('条件出错')");
		try {
			scheduler.triggerJob(JobKey.jobKey("fwReminderJob"));
			List<String> errors = Collections.emptyList();
			for (int i = 0; i < 100 && errors.isEmpty(); i++) {
				Thread.sleep(100);
				errors = jdbcTemplate.queryForList("select exception_message from bpm_message_err where type = 'quartzErr'", String.class);
			}
			assertEquals(1, errors.size());
			assertTrue(errors.get(0).contains("条件出错"), errors.get(0));
		} finally {
			environment.getPropertySources().remove("tenants");
			jdbcTemplate.update("delete from bpm_task where id = 'qt1'");
			jdbcTemplate.update("delete from bpm_task_reminder where id = 'qr1'");
			jdbcTemplate.update("delete from bpm_message_err where type = 'quartzErr'");
		}
	}
}
