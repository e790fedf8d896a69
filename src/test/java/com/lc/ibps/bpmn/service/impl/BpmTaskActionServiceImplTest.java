/*
 * Integration tests that run BpmTaskActionServiceImpl against real process instances, each started
 * from a freshly deployed test definition. Each test starts its own instance, looks up the open
 * task with openTask and finishes it with a command from finishCmd, which carries a user and an
 * action. The checks cover both the ibps tables (through repositories and SQL counts) and the
 * Activiti engine's runtime state, because the two keep separate records of the same instance.
 * Tests that need to reach the manager's task2 start with 5 days.
 */
package com.lc.ibps.bpmn.service.impl;

import static com.lc.ibps.bpmn.TestData.count;
import static com.lc.ibps.bpmn.TestData.finishCmd;
import static com.lc.ibps.bpmn.TestData.openTask;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.annotation.Resource;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.junit.jupiter.api.Test;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

class BpmTaskActionServiceImplTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private RuntimeService runtimeService;
	@Resource
	private TaskService taskService;

	/**
	 * Deploys the test definition again and starts an instance with the given day count. The
	 * result's getId keys the ibps rows and getBpmnInstId keys the engine instance.
	 */
	private IBpmProcInst start(int days) throws Exception {
		return bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), days));
	}

	@Test
	void agreeMovesOnAndTheLastOneEndsTheInstance() throws Exception {
		IBpmProcInst inst = start(5);
		BpmTaskPo task1 = openTask(inst.getId());
		bpmTaskActionService.finishTask(finishCmd(task1, "leave-dept", "agree"));

		assertEquals(1, count("select count(*) from bpm_approve where task_id = ? and status = 'agree' and auditor = 'leave-dept'", task1.getId()));
		// A handled task's row leaves bpm_task, so the repository returns null for it.
		assertNull(bpmTaskRepository.get(task1.getId()));
		BpmTaskPo task2 = openTask(inst.getId());
		assertEquals("task2", task2.getNodeId());

		bpmTaskActionService.finishTask(finishCmd(task2, "leave-manager", "agree"));
		// The last agree ends the instance in three places: the running row is gone, a history row
		// with status 'end' exists, and the engine has no instance left.
		assertNull(bpmInstRepository.get(inst.getId()));
		assertEquals(1, count("select count(*) from bpm_inst_his where id = ? and status = 'end'", inst.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
	}

	@Test
	void someoneElseMayNotHandleTheTask() throws Exception {
		BpmTaskPo task = openTask(start(2).getId());

		// The open task here is task1, which leave-dept handles. leave-manager is not its handler,
		// so finishing it must fail with PermissionException.
		assertThrows(PermissionException.class, () -> bpmTaskActionService.finishTask(finishCmd(task, "leave-manager", "agree")));
	}

	@Test
	void rejectsGoBackToTheNodeTheyName() throws Exception {
		IBpmProcInst inst = start(5);
		// Each row is {action, destination}. rejectToPrevious and rejectToStart find their own
		// target, so their destination is null, while plain reject names task1. In this definition
		// task1 is both the node before task2 and the first one, so all three must land on it.
		String[][] rejects = { { "rejectToPrevious", null }, { "rejectToStart", null }, { "reject", "task1" } };
		for (String[] reject : rejects) {
			// Every round first moves the instance from task1 back to task2, because the previous
			// round's reject left it at task1.
			bpmTaskActionService.finishTask(finishCmd(openTask(inst.getId()), "leave-dept", "agree"));
			IbpsTaskFinishCmd cmd = finishCmd(openTask(inst.getId()), "leave-manager", reject[0]);
			cmd.setDestination(reject[1]);
			bpmTaskActionService.finishTask(cmd);

			assertEquals("task1", openTask(inst.getId()).getNodeId());
			// singleResult throws if the engine has more than one active task, so this line also
			// proves the reject left only one task.
			assertEquals("task1", taskService.createTaskQuery().processInstanceId(inst.getBpmnInstId()).singleResult().getTaskDefinitionKey());
		}
	}

	@Test
	void finishWithFormDataUpdatesTheStoredData() throws Exception {
		IBpmProcInst inst = start(2);
		IbpsTaskFinishCmd cmd = finishCmd(openTask(inst.getId()), "leave-dept", "agree");
		// busData is the form as a JSON string. Finishing with it must overwrite the stored title.
		cmd.setBusData("{\"title\":\"changed\",\"days\":2}");
		bpmTaskActionService.finishTask(cmd);

		assertTrue(formData(inst).contains("\"title\":\"changed\""));
	}

	@Test
	void updateDataMergesIntoTheStoredData() throws Exception {
		// The start command is built here rather than through start() so that the initial busData
		// can be set.
		IbpsProcInstCmd cmd = TestData.startCmd(TestData.deploy(null), 2);
		cmd.setBusData("{\"title\":\"a\",\"amount\":1}");
		IBpmProcInst inst = bpmProcInstService.startProcInst(cmd);
		// Only amount and sqwjid are sent. Title must survive, amount is replaced, and the sqwjid
		// key also sets the instance's SqwjId.
		bpmTaskActionService.updateData(inst.getId(), "{\"amount\":5,\"sqwjid\":\"doc2\"}");

		assertEquals("doc2", bpmInstRepository.get(inst.getId()).getSqwjId());
		Map<String, Object> data = DataObjectModel.fields(formData(inst));
		assertEquals("a", data.get("title"));
		// The int 5 is boxed to Integer, so this passes only if the parsed value is an Integer,
		// not a Long.
		assertEquals(5, data.get("amount"));
	}

	/**
	 * Form data lives in form_bo_instance under bo code 'leave', with the instance's business key
	 * as its id.
	 */
	private static String formData(IBpmProcInst inst) {
		return TestData.jdbc().queryForObject("select data from form_bo_instance where bo_code = 'leave' and id = ?", String.class, inst.getBizKey());
	}
}
