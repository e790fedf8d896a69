/*
 * Checks batch suspend, recover and end of instances, given as comma-joined task or instance ids,
 * and the errors these raise. Instances start from the sample definition through the process
 * service. A state is checked in both places it lives: the status in bpm_inst and the suspended
 * flag of the Activiti runtime instance. An end is checked by a manualend row in bpm_inst_his.
 */
package com.lc.ibps.bpmn.service.impl;

import static com.lc.ibps.bpmn.TestData.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.activiti.engine.RuntimeService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * The batch forms run on pools of threads, so what they see is committed here (no rollback) and
 * removed after each test.
 */
@Transactional(propagation = Propagation.NOT_SUPPORTED)
class BatchManageTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskManagerServiceImpl bpmTaskManagerService;
	@Resource
	private RuntimeService runtimeService;

	@AfterEach
	void clean() {
		TestData.clean();
	}

	/**
	 * Starts n two-day instances from one deployment of the sample definition.
	 */
	private List<IBpmProcInst> start(int n) throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		List<IBpmProcInst> insts = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			insts.add(bpmProcInstService.startProcInst(TestData.startCmd(def, 2)));
		}
		return insts;
	}

	private static String ids(List<String> ids) {
		return String.join(",", ids);
	}

	/**
	 * Counts the instances whose bpm_inst status is the given one and whose engine instance has
	 * the given suspended flag; an instance counts only when both agree.
	 */
	private int inState(List<IBpmProcInst> insts, String status, boolean engineSuspended) {
		int n = 0;
		for (IBpmProcInst inst : insts) {
			if (count("select count(*) from bpm_inst where id = ? and status = ?", inst.getId(), status) == 1
					&& runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended() == engineSuspended) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The BaseException carries the StateEnum code as its state; the message is checked with
	 * contains, as one batch message may join several failures.
	 */
	private static void assertError(StateEnum state, String message, Exception e) {
		assertEquals(state.getCode(), ((BaseException) e).getState());
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}

	private static int ended(List<IBpmProcInst> insts) {
		int n = 0;
		for (IBpmProcInst inst : insts) {
			// Only history rows with status manualend count, so an instance ended otherwise, or
			// still running, adds 0.
			n += count("select count(*) from bpm_inst_his where id = ? and status = 'manualend'", inst.getId());
		}
		return n;
	}

	@Test
	void suspendsAndRecoversByTasksThenEndsByTasks() throws Exception {
		List<IBpmProcInst> insts = start(2);
		List<String> taskIds = new ArrayList<>();
		for (IBpmProcInst inst : insts) {
			taskIds.add(TestData.openTask(inst.getId()).getId());
		}
		// The subject of the first instance's task, which the error messages below name.
		String subject = TestData.openTask(insts.get(0).getId()).getSubject();

		bpmProcInstService.batchSuspendProcInst(ids(taskIds));
		assertEquals(2, inState(insts, "suspend", true));
		// Suspending again fails as a whole: the one exception names the already suspended task by
		// its subject and also reports the unknown id none as an empty task.
		Exception twice = assertThrows(BaseException.class, () -> bpmProcInstService.batchSuspendProcInst(ids(taskIds) + ",none"));
		assertError(StateEnum.ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR, String.format(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_SECOND.getText(), subject), twice);
		assertError(StateEnum.ERROR_BPMN_INST_SUSPEND_PROC_EXECUTOR, StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_EMPTY.getText(), twice);

		// Recovering by the same task ids puts both back to running in both places, and a second
		// recover fails naming the subject.
		bpmProcInstService.batchRecoverProcInst(ids(taskIds));
		assertEquals(2, inState(insts, "running", false));
		assertError(StateEnum.ERROR_BPMN_INST_RECOVER_PROC_EXECUTOR, String.format(StateEnum.ERROR_BPMN_INSTANCE_RECOVERY_FAILED_SECOND.getText(), subject),
				assertThrows(BaseException.class, () -> bpmProcInstService.batchRecoverProcInst(ids(taskIds))));

		// Ending by task ids moves both instances to the history as manualend, removes their tasks
		// and ends their engine instances.
		bpmTaskManagerService.endProcessByTaskIds(ids(taskIds), null, null, "batch end", "leave-dept");
		assertEquals(2, ended(insts));
		for (IBpmProcInst inst : insts) {
			assertEquals(0, count("select count(*) from bpm_task where proc_inst_id = ?", inst.getId()));
			assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
		}
	}

	@Test
	void endsByInstancesExceptASuspendedOne() throws Exception {
		List<IBpmProcInst> insts = start(2);
		IBpmProcInst suspended = insts.get(1);
		// Only the second instance is suspended, by its own id and its engine id.
		bpmProcInstService.suspendProcInst(suspended.getId(), suspended.getBpmnInstId());

		// The batch end over both ids throws for the suspended one, naming its subject, yet the
		// first is still ended: one history row and no engine instance.
		assertError(StateEnum.ERROR_BPMN_TASK_END_PROCESS_BY_TASK_ID_EXECUTOR, String.format(StateEnum.ERROR_BPMN_INSTANCE_IN_SUSPENDED_STATE_CANNOT_FINISH.getText(), suspended.getSubject()),
				assertThrows(BaseException.class, () -> bpmTaskManagerService.endProcessByInstIds(insts.get(0).getId() + "," + suspended.getId(), "batch end", "admin", "admin")));
		assertEquals(1, ended(insts));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(insts.get(0).getBpmnInstId()).count());

		// Once recovered, the same instance can be ended, which brings the ended count to two.
		bpmProcInstService.recoverProcInst(suspended.getId(), suspended.getBpmnInstId());
		bpmTaskManagerService.endProcessByInstIds(suspended.getId(), "batch end", "admin", "admin");
		assertEquals(2, ended(insts));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(suspended.getBpmnInstId()).count());
	}

	@Test
	void aHistoryCopyThatFailsStopsTheEndAndKeepsTheInstance() throws Exception {
		List<IBpmProcInst> insts = start(2);
		for (IBpmProcInst inst : insts) {
			// A bare history row with each instance's id is put in place first, so copying the
			// instance to the history collides with it.
			TestData.jdbc().update("insert into bpm_inst_his (id) values (?)", inst.getId());
		}

		// Both end paths, task ids handled one by one and instance ids, raise an error, and the
		// loop below shows each instance row is still in bpm_inst.
		assertThrows(Exception.class, () -> bpmTaskManagerService.endProcessForeachByTaskIds(TestData.openTask(insts.get(0).getId()).getId(), null, null, "end", "leave-dept"));
		assertThrows(BaseException.class, () -> bpmTaskManagerService.endProcessByInstIds(insts.get(1).getId(), "end", "admin", "admin"));
		for (IBpmProcInst inst : insts) {
			assertEquals(1, count("select count(*) from bpm_inst where id = ?", inst.getId()));
		}
	}
}
