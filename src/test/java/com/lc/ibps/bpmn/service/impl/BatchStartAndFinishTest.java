/*
 * Drives process starts and task finishes through the batch and asynchronous entry points of the
 * instance and task services. It checks the outcome by counting rows in the instance history,
 * opinion, message and error tables. A 2-day leave ends once task1 is agreed, while a 5-day leave
 * moves on to task2. Failures of asynchronous calls are read from the error messages and records
 * left for the calling user.
 */
package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

/**
 * The batches and the asynchronous calls run on pools of threads, each start or task in its own
 * transaction, so what they see is committed here (no rollback) and removed after each test.
 */
@Transactional(propagation = Propagation.NOT_SUPPORTED)
class BatchStartAndFinishTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;

	@AfterEach
	void clean() {
		// Nothing is rolled back here, so the committed rows must be removed before the next test
		// sees them.
		TestData.clean();
	}

	@Test
	void startsABatchThenFinishesItsTasksInABatch() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		List<IBpmProcInst> insts = bpmProcInstService.startProcInsts(List.<ProcInstCmd>of(TestData.startCmd(def, 2), TestData.startCmd(def, 2)));
		assertEquals(2, insts.size());
		List<BpmTaskPo> tasks = insts.stream().map(inst -> TestData.openTask(inst.getId())).collect(Collectors.toList());
		assertEquals(List.of("task1", "task1"), tasks.stream().map(BpmTaskPo::getNodeId).collect(Collectors.toList()));

		IbpsTaskFinishCmd cmd = TestData.finishCmd(tasks.get(0), "leave-dept", "agree");
		// One command finishes both tasks: its fields come from the first task, and the
		// comma-joined ids add the second.
		cmd.setTaskIds(tasks.get(0).getId() + "," + tasks.get(1).getId());
		bpmTaskActionService.finishTasks(cmd);

		assertEquals(2, TestData.count("select count(*) from bpm_inst_his where id in (?, ?) and status = 'end'", insts.get(0).getId(), insts.get(1).getId()));
		// the opinion is counted once a task
		assertEquals(2, TestData.count("select sum(times) from bpm_common_statment where create_by = 'leave-dept'"));
	}

	@Test
	void startsAndFinishesOnTheAsyncPools() throws Exception {
		// get() blocks until the start on the pool is done, so the task can be queried right
		// after.
		IBpmProcInst inst = bpmProcInstService.startProcInstAsync(TestData.startCmd(TestData.deploy(null), 2)).get();
		BpmTaskPo task = TestData.openTask(inst.getId());
		assertEquals("task1", task.getNodeId());

		assertTrue(bpmTaskActionService.finishTaskAsync(TestData.finishCmd(task, "leave-dept", "agree")).get());
		assertEquals(1, TestData.count("select count(*) from bpm_inst_his where id = ? and status = 'end'", inst.getId()));
	}

	@Test
	void finishTaskAsyncRunsAsTheCallerAndReportsItsFailureToThem() throws Exception {
		// Five days, so agreeing task1 moves the instance on to task2 instead of ending it.
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 5));
		assertTrue(bpmTaskActionService.finishTaskAsync(TestData.finishCmd(TestData.openTask(inst.getId()), "leave-dept", "agree")).get());
		BpmTaskPo task2 = TestData.openTask(inst.getId());
		assertEquals("task2", task2.getNodeId());
		assertEquals(1, TestData.count("select count(*) from bpm_task_handled where proc_inst_id = ? and executor_id = 'leave-dept'", inst.getId()));

		// leave-dept is not the candidate of task2, so this finish fails, yet the future still
		// yields true; the failure shows only as the error message and error record counted below.
		assertTrue(bpmTaskActionService.finishTaskAsync(TestData.finishCmd(task2, "leave-dept", "agree")).get());
		assertEquals(1, TestData.count("select count(*) from socket_message where receiver = 'leave-dept' and level = 'error'"));
		assertEquals(1, TestData.count("select count(*) from bpm_message_err where type = 'finishTask' and create_by = 'leave-dept'"));
	}

	@Test
	void failingAsyncStartOrDraftIsReportedToTheCaller() throws Exception {
		// The unknown definition makes both calls fail, and their futures yield null instead of
		// throwing.
		assertNull(bpmProcInstService.startProcInstAsync(TestData.startCmd(TestData.def("unknown", "leave"), 2)).get());
		assertNull(bpmProcInstService.saveDraftAsync(TestData.startCmd(TestData.def("unknown", "leave"), 2)).get());
		assertEquals(2, TestData.count("select count(*) from socket_message where receiver = ? and level = 'error'", TestData.STARTER));
		// There are two error messages, one for each call, but only one error record of type
		// startProcInst.
		assertEquals(1, TestData.count("select count(*) from bpm_message_err where type = 'startProcInst' and create_by = ?", TestData.STARTER));
	}
}
