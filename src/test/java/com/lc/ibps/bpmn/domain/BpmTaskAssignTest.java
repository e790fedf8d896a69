/*
 * Tests how BpmTaskAssign stores a task's candidates and added assignees, read back through
 * BpmTaskAssignRepository. Adding an identity the task already has is expected to be a no-op.
 * Updating candidates is expected to keep matching rows, including their ids, remove the rest and
 * add the new ones. Assignees added by executor id get assign type "assign" and names from the
 * registered users. Deleting works per task.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;

class BpmTaskAssignTest extends BaseTest {

	@Resource
	private BpmTaskAssign bpmTaskAssign;
	@Resource
	private BpmTaskAssignRepository bpmTaskAssignRepository;

	/** type:executor:assignType:executorName of the task's candidates */
	private List<String> rows(String taskId) {
		// Sorting makes the check independent of storage order; a missing executorName is printed
		// as "null".
		return bpmTaskAssignRepository.getByTask(taskId).stream()
				.map(a -> a.getType() + ":" + a.getExecutor() + ":" + a.getAssignType() + ":" + a.getExecutorName())
				.sorted().collect(Collectors.toList());
	}

	@Test
	void candidatesAndAssigneesOfATask() {
		// Only au1 and au2 are registered, so au3 later gets no name.
		TestData.users("au1", "张三", "au2", "李四");
		BpmTaskPo task = TestData.task(null, "task1", "i1", null);
		// A task in another instance, used to show that lookups and deletes stay per task.
		BpmTaskPo other = TestData.task(null, "task1", "i2", null);

		bpmTaskAssign.addCandidate(task, Arrays.asList(TestData.identity("au1", "张三", "employee"), TestData.identity("o1", "财务部", "org")));
		// au1 is already a candidate, so the task-id overload must not add a second row.
		bpmTaskAssign.addCandidate(task.getId(), Arrays.asList(TestData.identity("au1", "张三", "employee")));
		assertEquals(Arrays.asList("employee:au1:normal:张三", "org:o1:normal:财务部"), rows(task.getId()));

		String kept = bpmTaskAssignRepository.getByTaskExeType(task.getId(), "au1", "employee").getId();
		bpmTaskAssign.updateCandidate(task, Arrays.asList(TestData.identity("au1", "张三", "employee"), TestData.identity("r1", "经理", "role")));
		assertEquals(Arrays.asList("employee:au1:normal:张三", "role:r1:normal:经理"), rows(task.getId()));
		// The au1 row keeps its id through the update; only o1 is replaced by r1.
		assertEquals(kept, bpmTaskAssignRepository.getByTaskExeType(task.getId(), "au1", "employee").getId());

		Map<String, List<BpmTaskAssignPo>> added = new HashMap<>();
		// au1 is already a candidate and is skipped; au2 and au3 are added as "assign" rows and
		// reported in the map under the task id.
		bpmTaskAssign.addAssign(task, new String[] {"au1", "au2", "au3"}, added);
		assertEquals(Arrays.asList("employee:au1:normal:张三", "employee:au2:assign:李四", "employee:au3:assign:null", "role:r1:normal:经理"), rows(task.getId()));
		assertEquals(Arrays.asList("au2", "au3"), added.get(task.getId()).stream().map(BpmTaskAssignPo::getExecutor).collect(Collectors.toList()));
		// Excluding "normal" rows leaves only the two added assignees.
		List<BpmTaskAssignPo> notNormal = bpmTaskAssignRepository.findByTasksExcludingAssignType(Arrays.asList(task.getId()), "normal").get(task.getId());
		assertEquals(Arrays.asList("au2", "au3"), notNormal.stream().map(BpmTaskAssignPo::getExecutor).sorted().collect(Collectors.toList()));

		bpmTaskAssign.addCandidate(other, Arrays.asList(TestData.identity("au2", "李四", "employee")));
		Map<String, List<BpmTaskAssignPo>> byTask = bpmTaskAssignRepository.findByTasks(Arrays.asList(task.getId(), other.getId()));
		// au1, r1, au2 and au3 make 4 for the first task.
		assertEquals(4, byTask.get(task.getId()).size());
		assertEquals(1, byTask.get(other.getId()).size());

		bpmTaskAssign.delByTask(task.getId());
		assertTrue(rows(task.getId()).isEmpty());
		assertEquals(1, rows(other.getId()).size());
	}

	@Test
	void updateCandidateWithNoneOfTheOldOnesReplacesThemAll() {
		// None of the old candidates is in the new list, so both are expected to go.
		BpmTaskPo task = TestData.task(null, "task1", "i1", null);
		bpmTaskAssign.addCandidate(task, Arrays.asList(TestData.identity("au1", "张三", "employee"), TestData.identity("o1", "财务部", "org")));
		bpmTaskAssign.updateCandidate(task, Arrays.asList(TestData.identity("au2", "李四", "employee")));
		assertEquals(Arrays.asList("employee:au2:normal:李四"), rows(task.getId()));
	}
}
