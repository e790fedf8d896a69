/*
 * Checks that finishing task1 of an instance of the sample definition writes the node's carbon
 * copies. After the finish, exactly one copy row goes to leave-hr and exactly one leaveCc message
 * of type bpmnCarbonCopy names the finished task. The instance is started through the process
 * service and finished by leave-dept, so the listener runs inside an ordinary completion.
 */
package com.lc.ibps.bpmn.listener;

import static com.lc.ibps.bpmn.TestData.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskActionServiceImpl;

class TaskCompleteEventListenerTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;

	/**
	 * task1's notify settings copy every completion to leave-hr with the template leaveCc.
	 */
	@Test
	void completionSendsTheCarbonCopiesOfTheNode() throws Exception {
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 5));
		BpmTaskPo task = TestData.openTask(inst.getId());
		bpmTaskActionService.finishTask(TestData.finishCmd(task, "leave-dept", "agree"));

		// The row must carry task1 as its node and leave-dept as its executor, so a copy written
		// for another node or by another user is not counted.
		assertEquals(1, count("select count(*) from bpm_task_carbon_copy where proc_inst_id = ? and receiver_id = 'leave-hr' and node_id = 'task1' and executor_id = 'leave-dept'", inst.getId()));
		assertEquals(1, count("select count(*) from fw_message where receiver = 'leave-hr' and template_code = 'leaveCc' and type = 'bpmnCarbonCopy' and content like ?", "%" + task.getId() + "%"));
	}
}
