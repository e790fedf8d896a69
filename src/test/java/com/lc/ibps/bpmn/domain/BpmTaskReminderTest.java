/*
 * Tests that deploying a definition version stores its global and node reminder settings under
 * that version's definition id, and that updating the definition replaces them. It also tests the
 * counts and lookups of reminder records by task, user, instance and type.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

class BpmTaskReminderTest extends BaseTest {

	@Resource
	private BpmDefine bpmDefine;
	@Resource
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	@Resource
	private BpmTaskReminderRec bpmTaskReminderRec;
	@Resource
	private BpmTaskReminderRecRepository bpmTaskReminderRecRepository;

	/**
	 * JSON with one global reminder, one reminder on task1 named after the argument and none on
	 * task2.
	 */
	private static String setting(String nodeReminder) {
		return "{\"global\":{\"id\":\"leave\",\"reminders\":[{\"name\":\"全局催办\",\"startTime\":60,\"interval\":30,\"sendTimes\":3}]},"
				+ "\"nodes\":[{\"id\":\"task1\",\"nodeType\":\"userTask\",\"reminders\":[{\"name\":\"" + nodeReminder + "\",\"relNodeId\":\"start\",\"relNodeEvent\":\"create\",\"dueTime\":120}]},"
				+ "{\"id\":\"task2\",\"nodeType\":\"userTask\"}]}";
	}

	private List<String> names(String defId) {
		// A global reminder has no node id, so it is listed as "null:".
		return bpmTaskReminderRepository.findByDefId(defId).stream().map(r -> r.getNodeId() + ":" + r.getName()).sorted().collect(Collectors.toList());
	}

	@Test
	void deployStoresTheReminderSettingsOfEachVersion() {
		BpmDefinePo v1 = TestData.deploy(setting("部门催办"));
		assertEquals(Arrays.asList("null:全局催办", "task1:部门催办"), names(v1.getDefId()));
		BpmTaskReminderPo node = bpmTaskReminderRepository.findByDefIdAndNodeId(v1.getDefId(), "task1").get(0);
		assertEquals("start create 120", node.getRelNodeId() + " " + node.getRelNodeEvent() + " " + node.getDueTime());
		// 30 is the interval set on the global reminder.
		assertEquals(30, bpmTaskReminderRepository.findByDefIdAndNodeNull(v1.getDefId()).get(0).getInterval());

		BpmDefinePo v2 = TestData.deploy(setting("部门再催"));
		assertEquals(Arrays.asList("null:全局催办", "task1:部门再催"), names(v2.getDefId()));
		// Deploying v2 must not change the rows stored for v1.
		assertEquals(Arrays.asList("null:全局催办", "task1:部门催办"), names(v1.getDefId()));

		// The regex removes the whole global reminder object, leaving only the task1 reminder to
		// be stored.
		v2.setDefSetting(setting("部门再催").replaceFirst("\\{\"name\":\"全局催办\"[^}]*}", ""));
		bpmDefine.update((IBpmDefine) v2);
		assertEquals(Arrays.asList("task1:部门再催"), names(v2.getDefId()));
	}

	/**
	 * The remind time is given in epoch milliseconds so each record's order is known.
	 */
	private void rec(String taskId, String userId, String instId, int type, long time) {
		bpmTaskReminderRec.create(new BpmTaskReminderRecPo(null, "d1", taskId, new Date(time), userId, instId, (short) type));
	}

	@Test
	void remindersAreCountedPerUserAndTask() {
		rec("rt1", "ru1", "ir1", 1, 1000);
		rec("rt1", "ru1", "ir1", 1, 3000);
		rec("rt1", "ru2", "ir1", 1, 2000);
		rec("rt1", "ru1", "ir1", 2, 4000);
		rec("rt2", "ru1", "ir2", 1, 5000);

		// ru1 has two type-1 records on rt1 (1000 and 3000); the type-2 record is not counted.
		assertEquals(2, bpmTaskReminderRecRepository.getAmountByUserTaskId("rt1", "ru1", 1));
		// All users on rt1 with type 1: two from ru1 plus one from ru2.
		assertEquals(3, bpmTaskReminderRecRepository.getAmountByTaskId("rt1", (short) 1));
		// ru3 has no records and is expected to be left out of the map, not mapped to 0.
		assertEquals(Map.of("ru1", 2, "ru2", 1), bpmTaskReminderRecRepository.findAmountByUserTaskId("rt1", Arrays.asList("ru1", "ru2", "ru3"), 1));
		// No records for rt3 at all gives null, not an empty map.
		assertNull(bpmTaskReminderRecRepository.findAmountByUserTaskId("rt3", Arrays.asList("ru1"), 1));
		// Counted across types: ir1 has 1000, 3000 and 4000, ir2 has 5000.
		assertEquals(Map.of("ir1", 3, "ir2", 1), bpmTaskReminderRecRepository.findRemindTimesByUserId("ru1", Arrays.asList("ir1", "ir2")));
		// The latest rt1 record for ru1 is the type-2 one at 4000.
		assertEquals(4000, bpmTaskReminderRecRepository.getLastReminderRec("rt1", "ru1").getRemindTime().getTime());
	}
}
