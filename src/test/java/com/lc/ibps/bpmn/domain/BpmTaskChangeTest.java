package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

class BpmTaskChangeTest extends BaseTest {

	@Resource
	private BpmTaskChange bpmTaskChange;
	@Resource
	private BpmTaskChangeRepository bpmTaskChangeRepository;
	@Resource
	private BpmTaskAssign bpmTaskAssign;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmTask bpmTask;

	/**
	 * Clears the logged-in user so one test's login does not carry into the next.
	 */
	@AfterEach
	void logout() {
		TestData.login(null);
	}

	/**
	 * The assignee list is a mutable ArrayList so a test can append more assignees before
	 * shifting.
	 */
	private static BpmTaskChangePo change(BpmTaskPo task, String ownerId, String executor, String executorName) {
		BpmTaskChangePo po = new BpmTaskChangePo();
		po.setTaskId(task.getId());
		po.setTaskName(task.getName());
		po.setNodeId(task.getNodeId());
		po.setProcInstId(task.getProcInstId());
		po.setChangeType("shift");
		po.setStatus("running");
		po.setOwnerId(ownerId);
		po.setBpmTaskChangeAssignPoList(new ArrayList<>(Arrays.asList(assignee(executor, executorName))));
		return po;
	}

	private static BpmTaskChangeAssignPo assignee(String executor, String executorName) {
		BpmTaskChangeAssignPo assign = new BpmTaskChangeAssignPo();
		assign.setType("employee");
		assign.setExecutor(executor);
		assign.setExecutorName(executorName);
		return assign;
	}

	/** status, then executor:assignStatus of each assignee */
	private String state(String changeId) {
		BpmTaskChangePo po = bpmTaskChangeRepository.loadCascade(changeId);
		// loadCascade is what fills the assignee list; assignees are joined in list order.
		return po.getStatus() + " " + po.getBpmTaskChangeAssignPoList().stream()
				.map(a -> a.getExecutor() + ":" + a.getAssignStatus()).collect(Collectors.joining(","));
	}

	private List<BpmTaskPo> tasksOf(String userId) {
		QueryFilter filter = new DefaultQueryFilter();
		filter.addParamsFilter("assignee", userId);
		return bpmTaskRepository.queryByUser(filter);
	}

	@Test
	void shiftOnwardThenUnshiftCancelsTheWholeChain() {
		BpmDefinePo def = TestData.deploy(null);
		BpmTaskPo task = TestData.task(def, "task1", "ic1", null);
		// tc1 is a candidate, not a direct assignee, so shift must still accept tc1.
		bpmTaskAssign.addCandidate(task, Arrays.asList(TestData.identity("tc1", "张三", "employee")));

		TestData.login("tc1");
		BpmTaskChangePo first = change(task, "tc1", "tc2", "李四");
		bpmTaskChange.shift(first, "tc1");
		assertEquals("running tc2:running", state(first.getId()));
		List<Map<String, String>> users = bpmTaskChangeRepository.findUserByTask(task.getId(), "running");
		// Each returned map carries the new executor as "id", the owner as "oid" and the executor
		// name as "name".
		assertEquals("tc2 tc1 李四", users.get(0).get("id") + " " + users.get(0).get("oid") + " " + users.get(0).get("name"));
		assertTrue(tasksOf("tc1").isEmpty());
		TestData.login("tc2");
		BpmTaskPo shifted = tasksOf("tc2").get(0);
		// The shifted task shows its new owner name and can no longer be shifted on ("N").
		assertEquals("李四 N", shifted.getOwnerName() + " " + shifted.getAllowShfit());

		BpmTaskChangePo second = change(task, "tc2", "tc3", "王五");
		bpmTaskChange.shift(second, "tc2");
		// The second shift is linked to the first through its parent id.
		assertEquals(first.getId(), second.getParentId());
		// The first change stays running while its assignee tc2 becomes "finish" after passing the
		// task on.
		assertEquals("running tc2:finish", state(first.getId()));
		assertEquals(task.getId(), tasksOf("tc3").get(0).getId());

		bpmTaskChange.unshift(bpmTaskChangeRepository.get(first.getId()), "tc1");
		assertEquals("cancel tc2:cancel", state(first.getId()));
		assertEquals("cancel tc3:cancel", state(second.getId()));
		assertTrue(bpmTaskChangeRepository.findUserByTask(task.getId(), "running").isEmpty());
		assertEquals(task.getId(), tasksOf("tc1").get(0).getId());
	}

	@Test
	void completeAndCancelCloseOnlyRunningChanges() {
		BpmDefinePo def = TestData.deploy(null);
		// Here the task is assigned directly to tc1 through the fourth argument.
		BpmTaskPo task = TestData.task(def, "task1", "ic2", "tc1");
		TestData.login("tc1");
		BpmTaskChangePo done = change(task, "tc1", "tc2", "李四");
		// more assignees than a query page holds
		for (int i = 0; i < 20; i++) {
			done.getBpmTaskChangeAssignPoList().add(assignee("tx" + i, null));
		}
		bpmTaskChange.shift(done, "tc1");
		// All 21 assignees are expected to end as "cancel"; the regex requires exactly 20 extra
		// ones, so none may be dropped by paging.
		bpmTaskChange.completeChange(task.getId(), "tc2");
		assertTrue(state(done.getId()).matches("finish tc2:cancel(,tx\\d+:cancel){20}"));
		assertEquals("tc2", bpmTaskChangeRepository.get(done.getId()).getExecutorId());

		BpmTaskChangePo open = change(task, "tc1", "tc3", "王五");
		bpmTaskChange.shift(open, "tc1");
		// Only the running change is expected to close; the finished one keeps its status, and the
		// cancelling user is recorded as executor.
		bpmTaskChange.cancelChangeByInstIds(Arrays.asList("ic2"), "admin");
		assertEquals("cancel tc3:cancel", state(open.getId()));
		assertTrue(state(done.getId()).startsWith("finish tc2:cancel,"));
		assertEquals("admin", bpmTaskChangeRepository.get(open.getId()).getExecutorId());
	}

	@Test
	void shiftIsRefusedToOthersAndWhereNotAllowed() {
		BpmDefinePo def = TestData.deploy(null);
		BpmTaskPo task = TestData.task(def, "task1", "ic3", "tc1");
		TestData.login("tc3");
		// tc3 does not hold the task, so shift is expected to throw with the checked message
		// fragment.
		assertTrue(assertThrows(BaseException.class, () -> bpmTaskChange.shift(change(task, "tc3", "tc2", "李四"), "tc3")).getMessage().contains("不是任务"));
		// Turning off the task's shift flag must make even its own assignee's shift fail.
		task.setAllowShfit("N");
		bpmTask.update(task);
		TestData.login("tc1");
		assertTrue(assertThrows(BaseException.class, () -> bpmTaskChange.shift(change(task, "tc1", "tc2", "李四"), "tc1")).getMessage().contains("不允许转办"));
		// Neither refused shift may leave a change record behind.
		assertTrue(bpmTaskChangeRepository.findByTask(task.getId(), null).isEmpty());
	}
}
