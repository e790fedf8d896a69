/*
 * Tests task actions that do not complete the task, each sent through finishTask on a newly
 * started instance. Uploading attachments records them on the instance, informing about
 * attachments suspends the instance and messages its starter, and the download action leaves a
 * pending approval. In each case the same task stays open.
 */
package com.lc.ibps.bpmn.handler.userTask;

import static com.lc.ibps.bpmn.TestData.count;
import static com.lc.ibps.bpmn.TestData.finishCmd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskActionServiceImpl;

/**
 * The handlers that act on a task without completing it: the task stays where it is.
 */
class TaskActionHandlersTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmInstRepository bpmInstRepository;

	/**
	 * Both fields are reset before every test by start().
	 */
	private IBpmProcInst inst;
	private BpmTaskPo task;

	@BeforeEach
	void start() throws Exception {
		// Deploys a fresh definition and starts an instance, then takes its open task.
		inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
		task = TestData.openTask(inst.getId());
	}

	@Test
	void uploadAttaAddsTheAttachments() {
		IbpsTaskFinishCmd cmd = finishCmd(task, "leave-dept", "uploadAtta");
		// The attachment JSON names this instance, so the row is expected under its id.
		cmd.setAttachments("[{\"attachmentId\":\"att9\",\"instId\":\"" + inst.getId() + "\"}]");

		assertTrue(bpmTaskActionService.finishTask(cmd));
		assertEquals(1, count("select count(*) from bpm_inst_attachment where inst_id = ? and attachment_id = 'att9'", inst.getId()));
		// The open task is unchanged after the action.
		assertEquals(task.getId(), TestData.openTask(inst.getId()).getId());
	}

	@Test
	void informUpdateAttaSuspendsAndNotifiesTheStarter() {
		assertTrue(bpmTaskActionService.finishTask(finishCmd(task, "leave-dept", "informUpdateAtta")));

		// The instance is expected to be suspended, not the task completed.
		assertEquals("suspend", bpmInstRepository.get(inst.getId()).getStatus());
		// The message to the starter must use the leaveUpdAtta template and type bpmnUploadFile
		// and mention the task id in its content.
		assertEquals(1, count("select count(*) from fw_message where receiver = ? and template_code = 'leaveUpdAtta' and type = 'bpmnUploadFile' and content like ?",
				TestData.STARTER, "%" + task.getId() + "%"));
	}

	@Test
	void sqwjDownloadLeavesTheTaskOpen() {
		assertTrue(bpmTaskActionService.finishTask(finishCmd(task, "leave-dept", "sqwjDownload")));

		assertEquals(task.getId(), TestData.openTask(inst.getId()).getId());
		// The task's approval record stays "pending".
		assertEquals(1, count("select count(*) from bpm_approve where task_id = ? and status = 'pending'", task.getId()));
	}
}
