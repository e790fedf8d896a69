/*
 * Checks how the approval service lists the opinions of an instance: by node, for the form, as a
 * history for a viewer, per business record and per countersign batch. Most tests bring a 5-day
 * leave to task2 through the instance and task services, so the rows are the start, task1 agreed
 * by leave-dept, and task2 pending or agreed. Other tests write votes, opinions and shifts
 * straight through the domain objects or JDBC to set up batches, several signers or a changed
 * assignee. Each result is reduced to its statuses or executor ids before it is compared.
 */
package com.lc.ibps.bpmn.service.impl;

import static com.lc.ibps.bpmn.TestData.count;
import static com.lc.ibps.bpmn.TestData.finishCmd;
import static com.lc.ibps.bpmn.TestData.openTask;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * Instances of five days: task1 agreed by leave-dept, then task2 waiting for leave-manager or agreed.
 */
class BpmApprovalServiceImplTest extends BaseTest {

	@Resource
	private BpmApprovalServiceImpl service;
	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmTaskSign bpmTaskSign;
	@Resource
	private BpmTaskChange bpmTaskChange;
	@Resource
	private BpmTaskRepository bpmTaskRepository;

	/**
	 * Leaves a 5-day instance at task2: the start creates task1, and agreeing it as leave-dept
	 * moves the instance on.
	 */
	private IBpmProcInst atTask2(BpmDefinePo def) throws Exception {
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(def, 5));
		bpmTaskActionService.finishTask(finishCmd(openTask(inst.getId()), "leave-dept", "agree"));
		return inst;
	}

	/**
	 * Agreeing task2 as leave-manager, its candidate, ends a 5-day instance, so its opinions move
	 * to history.
	 */
	private void finishTask2(IBpmProcInst inst) throws Exception {
		bpmTaskActionService.finishTask(finishCmd(openTask(inst.getId()), "leave-manager", "agree"));
	}

	private static List<String> statuses(List<IBpmTaskApproval> list) {
		return list.stream().map(IBpmTaskApproval::getStatus).collect(Collectors.toList());
	}

	@Test
	void opinionsOfARunningInstance() throws Exception {
		String id = atTask2(TestData.deploy(null)).getId();

		List<IBpmTaskApproval> approves = service.findInstApproves(id);
		assertEquals(List.of("start", "agree", "pending"), statuses(approves));
		assertEquals(NodeStatus.AGREE.getValue(), ((BpmApprovePo) approves.get(1)).getStatusName());
		// The flag picks the pending rows: true gives only task2's waiting row, and false gives
		// the handled ones, of which task2 has none.
		assertEquals(1, service.findByInstNodeId(id, "task2", true).size());
		assertTrue(service.findByInstNodeId(id, "task2", false).isEmpty());
		// The form opinions leave out the pending row.
		assertEquals(List.of("start", "agree"), statuses(service.getFormOpinionByInstId(id)));

		// findApprovalHis also fills the qualified executors of each row, so the pending row names
		// leave-manager; it also logs one flowHistory operation for the viewer given.
		List<IBpmTaskApproval> his = service.findApprovalHis(id, "leave-starter");
		assertEquals(List.of("start", "agree", "pending"), statuses(his));
		assertEquals("leave-manager", his.get(2).getQualifiedExecutor().get(0).getExecutId());
		assertEquals(1, count("select count(*) from bpm_oper_log where proc_inst_id = ? and oper_type = 'flowHistory' and create_by = 'leave-starter'", id));

		// The node map holds hasApproval and, when that is true, the rows under data.
		Map<String, Object> task2 = service.getNodeApprovalMap(id, "task2");
		assertEquals(true, task2.get("hasApproval"));
		assertEquals("leave-manager", ((List<IBpmTaskApproval>) task2.get("data")).get(0).getQualifiedExecutor().get(0).getExecutId());

		ApprovalVo vo = new ApprovalVo();
		vo.setInstId(id);
		vo.setNodeId("task2");
		vo.setNodeStatus(NodeStatus.SKIP);
		// updateByVo rewrites the status of the node's pending row, here from pending to skip.
		service.updateByVo(vo);
		assertEquals("skip", service.findByInstNodeId(id, "task2", true).get(0).getStatus());

		BpmApprovePo auto = new BpmApprovePo();
		auto.setProcInstId(id);
		auto.setTaskKey("gateway");
		auto.setStatus(NodeStatus.AGREE.getKey());
		auto.setCreateTime(new Date());
		// Although it is created with AGREE's key, a row on the gateway node is stored with status
		// autoTask.
		service.create(auto);
		assertEquals(1, count("select count(*) from bpm_approve where proc_inst_id = ? and task_key = 'gateway' and status = 'autoTask'", id));
	}

	@Test
	void anEndedInstanceIsReadFromHistory() throws Exception {
		IBpmProcInst inst = atTask2(TestData.deploy(null));
		finishTask2(inst);
		String id = inst.getId();

		// After the end, the same flag on the history lookup still splits pending rows from
		// handled ones.
		assertEquals(1, service.findHisByInstNodeId(id, "task1", false).size());
		assertTrue(service.findHisByInstNodeId(id, "task1", true).isEmpty());
		assertEquals(List.of("start", "agree", "agree"), statuses(service.findApprovalHis(id, "leave-starter")));
		assertEquals(true, service.getNodeApprovalMap(id, "task2").get("hasApproval"));
		Map<String, Object> gateway = service.getNodeApprovalMap(id, "gateway");
		assertEquals(false, gateway.get("hasApproval"));
		// A node without opinions gets hasApproval false and no data entry at all.
		assertFalse(gateway.containsKey("data"));
		assertTrue(service.findCallSubApprovalHis(id, "task1").isEmpty());
	}

	@Test
	void roundsOfOneBusinessRecordComeInTheOrderTheyRan() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		IBpmProcInst first = atTask2(def);
		// Both instances get the same wbdh, which is all that links their rounds; the first
		// instance is then ended.
		TestData.jdbc().update("update bpm_inst set wbdh = 'W1' where id = ?", first.getId());
		finishTask2(first);
		IBpmProcInst second = atTask2(def);
		TestData.jdbc().update("update bpm_inst set wbdh = 'W1' where id = ?", second.getId());

		// Asked from the second instance, the list starts with the ended first round, three rows
		// each, in the order they ran.
		List<IBpmTaskApproval> rounds = service.findApprovalHisFm(second.getId(), "leave-starter");
		assertEquals(List.of(first.getId(), first.getId(), first.getId(), second.getId(), second.getId(), second.getId()),
				rounds.stream().map(IBpmTaskApproval::getProcInstId).collect(Collectors.toList()));
		assertEquals(List.of("start", "agree", "agree", "start", "agree", "pending"), statuses(rounds));
	}

	@Test
	void votesOfACountersignBatchShowAsOneRowWithTheBatchResult() throws Exception {
		IBpmProcInst inst = atTask2(TestData.deploy(null));
		// The agreed row of task1, whose task id the vote below refers to.
		String task1 = ((BpmApprovePo) service.findByInstNodeId(inst.getId(), "task1", false).get(0)).getTaskId();
		vote(task1, inst.getId(), "b1", "leave-dept");

		// With a vote in batch b1 on task1, task1's row turns into the batch row: status
		// SIGN_PASS, the opinions joined as `user`:opinion; and an empty auditor.
		BpmApprovePo sign = (BpmApprovePo) service.findApprovalHis(inst.getId(), "leave-starter").get(1);
		assertEquals(NodeStatus.SIGN_PASS.getKey(), sign.getStatus());
		assertEquals("`leave-dept`:agree by leave-dept;", sign.getOpinion());
		assertEquals("", sign.getAuditor());
		// findSignApprovalHis lists the opinion rows of the tasks voted in a batch; an unknown
		// batch gives an empty list.
		List<IBpmTaskApproval> batch = service.findSignApprovalHis("b1");
		assertEquals(List.of(task1), batch.stream().map(a -> ((BpmApprovePo) a).getTaskId()).collect(Collectors.toList()));
		assertTrue(service.findSignApprovalHis("none").isEmpty());
	}

	/**
	 * Records one user's agreeing vote on node task1 of the instance, in the given batch.
	 */
	private void vote(String taskId, String instId, String batch, String userId) {
		BpmTaskSignPo vote = new BpmTaskSignPo();
		vote.setTaskId(taskId);
		vote.setInstId(instId);
		vote.setNodeId("task1");
		vote.setBatch(batch);
		vote.setQualifiedId(userId);
		vote.setSignResult(NodeStatus.AGREE.getKey());
		vote.setVoteTime(new Date());
		bpmTaskSign.create(vote);
	}

	/**
	 * The opinions of u1 to u4 in turn: as votes of the batches A, B, A, B they show as one row a
	 * batch, and as opinions added to the tasks A, B, A, B as one row a task.
	 */
	@Test
	void aBatchOrTaskMetAgainAfterAnotherGoesOnInItsOwnRow() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		BpmInstPo signs = TestData.inst(def, "running", TestData.STARTER, null);
		BpmInstPo added = TestData.inst(def, "running", TestData.STARTER, null);
		// i = 0..3 gives users u1..u4 and batches A, B, A, B; in signs each user has a task t0..t3
		// voted in that batch, while in added the opinion's task id is the batch name itself.
		for (int i = 0; i < 4; i++) {
			String batch = i % 2 == 0 ? "A" : "B";
			opinion(signs, "t" + i, "u" + (i + 1));
			vote("t" + i, signs.getId(), batch, "u" + (i + 1));
			opinion(added, batch, "u" + (i + 1));
		}

		// A collects u1 and u3, and B collects u2 and u4, one row each, in the order A and B first
		// appear.
		List<List<String>> rows = List.of(List.of("u1", "u3"), List.of("u2", "u4"));
		assertEquals(rows, executors(service.findApprovalHis(signs.getId(), TestData.STARTER)));
		assertEquals(rows, executors(service.findApprovalHisFm(added.getId(), TestData.STARTER)));
	}

	private static void opinion(BpmInstPo inst, String taskId, String userId) {
		BpmApprovePo po = TestData.approve(inst, taskId, "task1", "agree", userId);
		// Sets the row's qualified executors to that one user, which getQualifiedExecutor reads
		// back for the check.
		TestData.jdbc().update("update bpm_approve set qualfieds = ? where id = ?", "[{\"id\":\"" + userId + "\",\"type\":\"employee\"}]", po.getId());
	}

	private static List<List<String>> executors(List<IBpmTaskApproval> rows) {
		return rows.stream().map(r -> r.getQualifiedExecutor().stream().map(QualifiedExecutor::getExecutId).collect(Collectors.toList())).collect(Collectors.toList());
	}

	@Test
	void eachSignerVotesOnTheirOwnTaskAndTheNodeShowsTheVotes() throws Exception {
		BpmDefinePo def = TestData.deploySign();
		// Runs once with u1 agreeing and u2 opposing, and once the other way round, on a fresh
		// instance each time.
		for (String vote : new String[] { "agree", "oppose" }) {
			String other = "agree".equals(vote) ? "oppose" : "agree";
			String id = bpmProcInstService.startProcInst(TestData.startCmd(def, 5)).getId();
			List<BpmTaskPo> tasks = bpmTaskRepository.findByInstUser(id, "u1");
			BpmTaskPo u1 = tasks.get(0);
			BpmTaskPo u2 = bpmTaskRepository.findByInstUser(id, "u2").get(0);
			// Each signer has a task of their own, and u1 finishing u2's task is refused.
			assertEquals(1, tasks.size());
			assertThrows(PermissionException.class, () -> bpmTaskActionService.finishTask(finishCmd(u2, "u1", "agree")));

			bpmTaskActionService.finishTask(finishCmd(u1, "u1", vote));
			bpmTaskActionService.finishTask(finishCmd(u2, "u2", other));
			assertEquals("task2", openTask(id).getNodeId());
			// the first vote in index order (u1's) decides
			String result = "agree".equals(vote) ? "signPass" : "signNoPass";
			assertEquals(List.of("start", result, "pending"), statuses(service.findApprovalHis(id, TestData.STARTER)));
		}
	}

	@Test
	void aShiftedPendingTaskShowsTheAssigneeInsteadOfTheOwner() throws Exception {
		IBpmProcInst inst = atTask2(TestData.deploy(null));
		BpmTaskPo task2 = openTask(inst.getId());
		// A running shift of task2 from its owner leave-manager to leave-hr.
		BpmTaskChangePo change = new BpmTaskChangePo();
		change.setTaskId(task2.getId());
		change.setNodeId("task2");
		change.setProcInstId(inst.getId());
		change.setChangeType("shift");
		change.setStatus("running");
		change.setOwnerId("leave-manager");
		BpmTaskChangeAssignPo assignee = new BpmTaskChangeAssignPo();
		assignee.setType("employee");
		assignee.setExecutor("leave-hr");
		assignee.setExecutorName("user leave-hr");
		change.setBpmTaskChangeAssignPoList(new ArrayList<>(List.of(assignee)));
		// The shift is made while logged in as the owner.
		TestData.login("leave-manager");
		bpmTaskChange.shift(change, "leave-manager");

		// Row 2 is the pending task2, which now lists only leave-hr.
		IBpmTaskApproval pending = service.findApprovalHis(inst.getId(), "leave-starter").get(2);
		assertEquals(List.of("leave-hr"), pending.getQualifiedExecutor().stream().map(QualifiedExecutor::getExecutId).collect(Collectors.toList()));
	}
}
