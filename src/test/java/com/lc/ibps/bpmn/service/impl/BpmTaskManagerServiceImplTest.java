/*
 * Integration tests of BpmTaskManagerServiceImpl's administrative operations: locking and
 * unlocking a task, suspending and recovering the process behind a task, and ending an instance
 * through its tasks. Each test starts an instance from a freshly deployed definition. It then
 * checks the ibps repositories and tables together with the Activiti runtime. Failures are
 * identified by the BaseException state code, which code() extracts, compared with StateEnum
 * codes. The lock test also calls BpmTaskActionServiceImpl to show that a lock stops another user
 * from finishing the task.
 */
package com.lc.ibps.bpmn.service.impl;

import static com.lc.ibps.bpmn.TestData.count;
import static com.lc.ibps.bpmn.TestData.finishCmd;
import static com.lc.ibps.bpmn.TestData.openTask;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.annotation.Resource;

import org.activiti.engine.RuntimeService;
import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.exception.LockedTaskException;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

class BpmTaskManagerServiceImplTest extends BaseTest {

	@Resource
	private BpmTaskManagerServiceImpl bpmTaskManagerService;
	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmTaskAssign bpmTaskAssign;
	@Resource
	private RuntimeService runtimeService;

	private IBpmProcInst start(int days) throws Exception {
		return bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), days));
	}

	/**
	 * Every caller passes an exception already asserted to be a BaseException, so the cast holds.
	 * getState is the code that StateEnum entries expose through getCode.
	 */
	private static int code(Exception e) {
		return ((BaseException) e).getState();
	}

	@Test
	void lockKeepsTheTaskForTheLockerUntilUnlocked() throws Exception {
		BpmTaskPo task = openTask(start(2).getId());
		// leave-hr is made a second candidate so that its failures below come from the lock, not
		// from a lack of right to the task.
		bpmTaskAssign.addCandidate(task, List.of(TestData.identity("leave-hr", "user leave-hr", "employee")));

		bpmTaskManagerService.lock("leave-dept", task.getId());
		assertEquals("leave-dept", bpmTaskRepository.get(task.getId()).getLockUser());
		// The message names the locker by display name ("user leave-dept"), not by id, formatted
		// into ERROR_BPMN_UNLOCK_TASK's text.
		BaseException locked = assertThrows(BaseException.class, () -> bpmTaskManagerService.lock("leave-hr", task.getId()));
		assertEquals(String.format(StateEnum.ERROR_BPMN_UNLOCK_TASK.getText(), "user leave-dept"), locked.getMessage());
		// Even as a candidate, leave-hr cannot finish a task that someone else has locked.
		assertThrows(LockedTaskException.class, () -> bpmTaskActionService.finishTask(finishCmd(task, "leave-hr", "agree")));
		// Without the force flag, only the locker may unlock. Anyone else gets
		// ERROR_BPMN_LOCK_TASK.
		assertEquals(StateEnum.ERROR_BPMN_LOCK_TASK.getCode(), code(assertThrows(BaseException.class, () -> bpmTaskManagerService.unlock("leave-hr", false, task.getId()))));

		bpmTaskManagerService.unlock("leave-dept", false, task.getId());
		assertNull(bpmTaskRepository.get(task.getId()).getLockUser());

		bpmTaskManagerService.lock("leave-dept", task.getId());
		// With the flag set to true, a user who is not the locker (admin) can release the lock.
		// After that, leave-hr finishes the task and its row is removed.
		bpmTaskManagerService.unlock("admin", true, task.getId());
		bpmTaskActionService.finishTask(finishCmd(task, "leave-hr", "agree"));
		assertNull(bpmTaskRepository.get(task.getId()));
	}

	@Test
	void suspendAndRecoverTheProcessOfATask() throws Exception {
		IBpmProcInst inst = start(2);
		BpmTaskPo task = openTask(inst.getId());

		// suspendProcess goes from the task id to its instance. Both the ibps flag and the engine
		// instance must show suspended, and recoverProcess must clear both.
		bpmTaskManagerService.suspendProcess(task.getId());
		assertTrue(bpmProcInstService.isSuspendByInst(inst.getId()));
		assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());

		bpmTaskManagerService.recoverProcess(task.getId());
		assertFalse(bpmProcInstService.isSuspendByInst(inst.getId()));
		assertFalse(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());

		// An unknown task id fails with ERROR_BPMN_NOT_FOUND_TASK instead of returning quietly.
		assertEquals(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), code(assertThrows(BaseException.class, () -> bpmTaskManagerService.suspendProcess("none"))));
	}

	/**
	 * The tasks are found by the business key; the second one, a sibling on a branch of the same
	 * instance, is gone once the first has ended the instance and is skipped.
	 */
	@Test
	void endByTasksMovesTheInstanceToHistoryAsManuallyEnded() throws Exception {
		IBpmProcInst inst = start(5);
		bpmTaskActionService.finishTask(finishCmd(openTask(inst.getId()), "leave-dept", "agree"));
		BpmTaskPo task2 = openTask(inst.getId());
		// Adds a second task row at task1 for leave-dept on the same instance, so the instance now
		// has two tasks to end.
		TestData.task(null, "task1", inst.getId(), "leave-dept");

		// Only the business key, the reason and the acting user are given. The other arguments are
		// null.
		bpmTaskManagerService.endProcessForeachByTaskIds(null, inst.getBizKey(), null, "no longer needed", "leave-manager");

		assertNull(bpmInstRepository.get(inst.getId()));
		assertEquals(1, count("select count(*) from bpm_inst_his where id = ? and status = 'manualend'", inst.getId()));
		assertEquals(0, count("select count(*) from bpm_task where proc_inst_id = ?", inst.getId()));
		// The approval rows move to history. None remain in bpm_approve, and task2's row in
		// bpm_approve_his carries 'manualEnd', while the instance history uses 'manualend'.
		assertEquals(0, count("select count(*) from bpm_approve where proc_inst_id = ?", inst.getId()));
		assertEquals(1, count("select count(*) from bpm_approve_his where proc_inst_id = ? and task_id = ? and status = 'manualEnd'", inst.getId(), task2.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
	}
}
