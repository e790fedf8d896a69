/*
 * Checks the messages sent when a task is created, when an instance ends and when a delegated task
 * is announced, by counting fw_message rows by receiver and template code. Instances start from
 * the sample definition through the process service, and leave-dept finishing the open task ends
 * them. One test turns the listener's isNewMessageOpen field off on the shared bean and sets it
 * back to true in finally, so later tests see it on again.
 */
package com.lc.ibps.bpmn.listener;

import static com.lc.ibps.bpmn.TestData.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import com.lc.ibps.base.core.util.AppUtil;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.event.TaskNotifyEvent;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskActionServiceImpl;

class TaskNotifyEventListenerTest extends BaseTest {

	@Resource
	private TaskNotifyEventListener taskNotifyEventListener;
	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;

	/**
	 * With the template messages (not the newer ones), both notices come from this listener.
	 */
	@Test
	void candidatesOfANewTaskAndTheStarterAtTheEndAreNotified() throws Exception {
		// The switch is on the shared listener bean, so the finally block below must restore it
		// even when an assertion fails.
		ReflectionTestUtils.setField(taskNotifyEventListener, "isNewMessageOpen", false);
		try {
			IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
			BpmTaskPo task = TestData.openTask(inst.getId());
			// The like pattern wraps the new task's id in %, so the id may sit anywhere in the
			// message content.
			assertEquals(1, count("select count(*) from fw_message where receiver = 'leave-dept' and template_code = 'bpmnApproval' and content like ?", "%" + task.getId() + "%"));

			bpmTaskActionService.finishTask(TestData.finishCmd(task, "leave-dept", "agree"));
			// Finishing the only open task ends the instance, so the starter gets one processEnd
			// message that names the instance.
			assertEquals(1, count("select count(*) from fw_message where receiver = ? and template_code = 'processEnd' and content like ?", TestData.STARTER, "%" + inst.getId() + "%"));
		} finally {
			ReflectionTestUtils.setField(taskNotifyEventListener, "isNewMessageOpen", true);
		}
	}

	/**
	 * The process-level procNotify of the sample definition sends leaveDone to the starter at the end.
	 */
	@Test
	void theProcessNoticeReachesItsUsersAtTheEnd() throws Exception {
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
		// No leaveDone message exists while the instance runs, so the one counted below can only
		// come from the end.
		assertEquals(0, count("select count(*) from fw_message where template_code = 'leaveDone'"));

		bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(inst.getId()), "leave-dept", "agree"));
		assertEquals(1, count("select count(*) from fw_message where receiver = ? and template_code = 'leaveDone'", TestData.STARTER));
	}

	@Test
	void aDelegatedTaskNotifiesTheAgentAndTheDelegator() throws Exception {
		TestData.users("u1", "用户一", "u2", "用户二");
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
		// The event is built by hand instead of through a real delegation: an APPROVE on task1 of
		// the running instance, with u2 as agent and u1 as delegator.
		NotifyTaskModel model = new NotifyTaskModel();
		model.setActionType(ActionType.APPROVE);
		model.setProcInstId(inst.getId());
		model.setNodeId("task1");
		model.setAgentTask(true);
		model.setAgent("u2");
		model.setDelegator("u1");
		AppUtil.publishEvent(new TaskNotifyEvent(model));

		// Each side gets exactly one message: bpmnAgent to the agent and bpmnDelegate to the
		// delegator.
		assertEquals(1, count("select count(*) from fw_message where receiver = 'u2' and template_code = 'bpmnAgent'"));
		assertEquals(1, count("select count(*) from fw_message where receiver = 'u1' and template_code = 'bpmnDelegate'"));
	}
}
