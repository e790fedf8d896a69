/*
 * Tests BpmTaskReminderIdentityUtil.handleIdentity, which turns a reminder's user settings into a
 * set of user ids. The settings are stored as a JSON list of type and content pairs. Test data
 * builds an instance, approval rows and task candidates. The tests then check the types used here:
 * script (evaluated with the variables map), handledBy, pendingApprover and starter. An empty
 * reminder gives an empty set.
 */
package com.lc.ibps.bpmn.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

class BpmTaskReminderIdentityUtilTest extends BaseTest {

	@Resource
	private BpmTaskAssign bpmTaskAssign;

	/**
	 * A reminder whose user settings are the (type, content) pairs.
	 */
	private static BpmTaskReminderPo reminder(String... typeContents) {
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. For
		// example, ("handledBy", "task1") becomes [{"type":"handledBy","content":"task1"}].
		List<Map<String, String>> settings = new ArrayList<>();
		for (int i = 0; i < typeContents.length; i += 2) {
			settings.add(Map.of("type", typeContents[i], "content", typeContents[i + 1]));
		}
		BpmTaskReminderPo po = new BpmTaskReminderPo();
		po.setUserSettings(JacksonUtil.toJsonString(settings));
		return po;
	}

	@Test
	void theUsersOfEachSetting() {
		TestData.users("ru2", "用户二", "ru4", "用户四", "ru5", "用户五");
		// Org rp1 has members ru4 and ru5, which pendingApprover must expand to.
		TestData.party("rp1", "财务部", "org", "ru4", "ru5");
		BpmInstPo inst = TestData.inst(TestData.def("d1", "leave"), "running", "ru1", null);
		TestData.approve(inst, "t1", "task1", "agree", "ru2");
		// The pending row has no auditor, so handledBy at task1 yields only ru2, who agreed.
		TestData.approve(inst, "t1", "task1", "pending", null);
		BpmTaskPo task = TestData.task(null, "task2", inst.getId(), null);
		bpmTaskAssign.addCandidate(task, Arrays.asList(TestData.identity("rp1", "财务部", "org")));

		// Tracing the result: the script yields ru3 from the applicant variable, handledBy yields
		// ru2, and pendingApprover on task2 yields ru4 and ru5 through the org candidate. The
		// expected set holds no other id, so starter contributes none here.
		Set<String> users = BpmTaskReminderIdentityUtil.handleIdentity(task,
				reminder("script", "[new com.lc.ibps.bpmn.model.DefaultBpmIdentity(applicant, '', 'employee')] as Set",
						"handledBy", "task1", "pendingApprover", "task2", "starter", "task1"),
				Map.of("applicant", "ru3"));
		assertEquals(Set.of("ru2", "ru3", "ru4", "ru5"), users);
	}

	@Test
	void whoHandledANodeNotYetHandledAreItsPendingApprovers() {
		BpmInstPo inst = TestData.inst(TestData.def("d1", "leave"), "running", "ru1", null);
		TestData.approve(inst, "t1", "task1", "pending", null);
		BpmTaskPo task = TestData.task(null, "task1", inst.getId(), "ru6");

		// task1 has only a pending approval and no auditor, so handledBy falls back to the task's
		// own user, ru6.
		assertEquals(Set.of("ru6"), BpmTaskReminderIdentityUtil.handleIdentity(task, reminder("handledBy", "task1"), Collections.emptyMap()));
		// A reminder with no user settings gives an empty set, not null or an exception.
		assertTrue(BpmTaskReminderIdentityUtil.handleIdentity(task, new BpmTaskReminderPo(), Collections.emptyMap()).isEmpty());
	}
}
