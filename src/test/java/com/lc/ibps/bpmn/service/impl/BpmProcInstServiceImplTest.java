/*
 * Checks the instance service end to end against the process engine's runtime, task and history
 * services and the tables for instances, tasks, opinions, logs, attachments and form data. The
 * tests start leaves from the deployed definition, save and start drafts, query instances, suspend
 * and recover them, end and delete them, and follow a call activity from parent to child. Most
 * rows are checked by counting them with SQL, and engine state through the engine's own queries. A
 * 2-day leave ends once task1 is agreed, while a 5-day one moves on to task2.
 */
package com.lc.ibps.bpmn.service.impl;

import static com.lc.ibps.bpmn.TestData.STARTER;
import static com.lc.ibps.bpmn.TestData.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.exception.StartFlowException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

class BpmProcInstServiceImplTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private RuntimeService runtimeService;
	@Resource
	private TaskService taskService;
	@Resource
	private HistoryService historyService;
	@Resource
	private BpmDefine bpmDefine;

	@Test
	void startRecordsTheInstanceAndGivesTheFirstTaskToItsCandidate() throws Exception {
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));

		BpmInstPo row = bpmInstRepository.get(inst.getId());
		assertEquals("running", row.getStatus());
		// The instance row keeps the engine instance id, which the engine task query below uses to
		// find task1.
		assertEquals(row.getBpmnInstId(), inst.getBpmnInstId());
		assertEquals("task1", taskService.createTaskQuery().processInstanceId(row.getBpmnInstId()).singleResult().getTaskDefinitionKey());
		BpmTaskPo task = TestData.openTask(inst.getId());
		assertEquals("task1", task.getNodeId());
		assertEquals(1, count("select count(*) from bpm_task_assign where task_id = ? and executor = 'leave-dept'", task.getId()));
		// The task shows in leave-dept's own task list, read from the first page of 100.
		assertTrue(bpmTaskRepository.queryByUser("leave-dept", new HashMap<>(), new Page(1, 100)).stream().anyMatch(t -> t.getId().equals(task.getId())));
		// A start creates one opinion row on startNode and one operation log.
		assertEquals(1, count("select count(*) from bpm_approve where proc_inst_id = ? and task_key = 'startNode' and status = 'start'", inst.getId()));
		assertEquals(1, count("select count(*) from bpm_oper_log where proc_inst_id = ?", inst.getId()));
		// The instance ends up with one sealed attachment, doc1, and two unsealed ones.
		assertEquals(1, count("select count(*) from bpm_inst_attachment where inst_id = ? and attachment_id = 'doc1' and seal = 'Y'", inst.getId()));
		assertEquals(2, count("select count(*) from bpm_inst_attachment where inst_id = ? and seal = 'N'", inst.getId()));
	}

	@Test
	void startWithoutDefinitionIsRefusedAndTheEngineDefinitionIdAloneIsEnough() throws Exception {
		// An empty command names no definition and is refused with StartFlowException.
		assertThrows(StartFlowException.class, () -> bpmProcInstService.startProcInst(new IbpsProcInstCmd()));

		BpmDefinePo def = TestData.deploy(null);
		IbpsProcInstCmd cmd = TestData.startCmd(def, 2);
		// With only the engine definition id, the start still finds the definition and records its
		// defId.
		cmd.setProcDefId(null);
		cmd.setBpmnDefId(def.getBpmnDefId());
		assertEquals(def.getDefId(), bpmInstRepository.get(bpmProcInstService.startProcInst(cmd).getId()).getProcDefId());
	}

	@Test
	void startsLeaveTheirDataInTheFormServiceUnderTheirBizKey() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		for (int days : new int[] { 1, 2 }) {
			IbpsProcInstCmd cmd = TestData.startCmd(def, days);
			// With no business key given, the start makes one; the instance row, the engine
			// instance and the form data all use it.
			cmd.setBusinessKey(null);
			IBpmProcInst inst = bpmProcInstService.startProcInst(cmd);

			String bizKey = bpmInstRepository.get(inst.getId()).getBizKey();
			assertEquals(bizKey, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().getBusinessKey());
			// The form data stored under that key holds the days of the command: 1, then 2.
			assertTrue(formData(bizKey).contains("\"days\":" + days));
		}
	}

	@Test
	void draftIsSavedWithoutEngineAndStartedOnItsRowWithItsCreatorSubjectAndData() throws Exception {
		IbpsProcInstCmd cmd = TestData.startCmd(TestData.deploy(null), 2);
		cmd.setSubject("my leave");
		// A draft gets an instance row with status draft but no engine instance under its business
		// key.
		IBpmProcInst draft = bpmProcInstService.saveDraft(cmd);
		assertEquals("draft", bpmInstRepository.get(draft.getId()).getStatus());
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(cmd.getBusinessKey()).count());

		// The draft is started after login(null), and the checks below show that the creator,
		// subject and start user are taken from the draft.
		TestData.login(null);
		bpmProcInstService.startDraftProcInst(bpmInstRepository.get(draft.getId()), new HashMap<>(Map.of("days", 2)));

		BpmInstPo row = bpmInstRepository.get(draft.getId());
		assertEquals("running", row.getStatus());
		assertEquals(STARTER, row.getCreateBy());
		assertEquals("my leave", row.getSubject());
		assertEquals(row.getBpmnInstId(), runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(cmd.getBusinessKey()).singleResult().getId());
		assertEquals(STARTER, historyService.createHistoricProcessInstanceQuery().processInstanceId(row.getBpmnInstId()).singleResult().getStartUserId());
		// The form data of the draft's key now holds the title for 2 days.
		assertTrue(formData(cmd.getBusinessKey()).contains("\"title\":\"leave of 2 days\""));
	}

	@Test
	void queriesFindTheInstancesOfTheUser() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		IbpsProcInstCmd cmd = TestData.startCmd(def, 5);
		IBpmProcInst inst = bpmProcInstService.startProcInst(cmd);
		// A 1-day draft, plus a 5-day instance moved to task2 by leave-dept, give each query below
		// something to find.
		IBpmProcInst draft = bpmProcInstService.saveDraft(TestData.startCmd(def, 1));
		bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(inst.getId()), "leave-dept", "agree"));
		String id = inst.getId();

		assertEquals(id, bpmProcInstService.getProcInst(id).getId());
		// The instance is found by its own id, by its engine instance id, and as its own top
		// instance.
		assertEquals(id, bpmProcInstService.getProcInstByBpmnInst(inst.getBpmnInstId()).getId());
		assertEquals(id, bpmProcInstService.getTopBpmProcInst(id).getId());
		assertTrue(ids(bpmProcInstService.getProcInstByUser(STARTER)).contains(id));
		// leave-dept handled task1, so the instance is among the ones that user attended.
		assertTrue(ids(bpmProcInstService.getAttendProcInstByUserId("leave-dept")).contains(id));
		assertTrue(ids(bpmProcInstService.getDraftByUser(STARTER, all())).contains(draft.getId()));
		assertTrue(ids(bpmProcInstService.getAll(all())).containsAll(List.of(id, draft.getId())));
		assertEquals(id, bpmProcInstService.getInfoByBizKey(cmd.getBusinessKey()).getId());
		// An unknown business key throws a BaseException whose state is the empty instance data
		// code.
		BaseException unknown = assertThrows(BaseException.class, () -> bpmProcInstService.getInfoByBizKey("none"));
		assertEquals(StateEnum.ERROR_BPMN_INSTANCE_DATA_EMPTY_PLEASE_CONFIRM.getCode(), unknown.getState());
		assertEquals(id, bpmProcInstService.getByDefKeyBizKey("leave", cmd.getBusinessKey()).getId());
		// After task1 was agreed, only task1 is listed as an approval node.
		assertEquals(List.of("task1"), bpmProcInstService.findApprovalNodes(id).stream().map(IBpmNodeDefine::getNodeId).collect(Collectors.toList()));
		assertTrue(bpmProcInstService.queryDrafts(STARTER, all()).contains(draft.getId()));
		assertTrue(bpmProcInstService.queryRequest(STARTER, all()).contains(id));
	}

	@Test
	void suspendedInstanceAndItsTasksWaitUntilRecovered() throws Exception {
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
		String id = inst.getId();

		// Suspending takes both ids: the row and the task turn suspend, the engine instance is
		// suspended, and a finish is refused with SuspendException.
		bpmProcInstService.suspendProcInst(id, inst.getBpmnInstId());
		assertEquals("suspend", bpmInstRepository.get(id).getStatus());
		assertEquals(BpmTaskPo.SUSPEND, TestData.openTask(id).getSuspendState());
		assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());
		assertTrue(bpmProcInstService.isSuspendByInst(id));
		assertThrows(SuspendException.class, () -> bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(id), "leave-dept", "agree")));

		// Recovering undoes each of these, and the 2-day instance can then be finished to its end.
		bpmProcInstService.recoverProcInst(id, inst.getBpmnInstId());
		assertEquals("running", bpmInstRepository.get(id).getStatus());
		assertEquals(BpmTaskPo.UNSUSPEND, TestData.openTask(id).getSuspendState());
		assertFalse(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());
		bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(id), "leave-dept", "agree"));
		assertEquals(1, count("select count(*) from bpm_inst_his where id = ? and status = 'end'", id));
	}

	@Test
	void endMovesTheInstanceToHistoryAndEndsTheEngineInstance() throws Exception {
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));

		// Ending moves the row to history with an end time, drops its tasks, moves both of its
		// opinion rows to history and ends the engine instance.
		bpmProcInstService.endProcInst(inst.getId());

		assertNull(bpmInstRepository.get(inst.getId()));
		assertEquals(1, count("select count(*) from bpm_inst_his where id = ? and status = 'end' and end_time is not null", inst.getId()));
		assertEquals(0, count("select count(*) from bpm_task where proc_inst_id = ?", inst.getId()));
		assertEquals(2, count("select count(*) from bpm_approve_his where proc_inst_id = ?", inst.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
		// Once ended, the instance is no longer found, so isSuspendByInst throws the not-exist
		// state.
		BaseException gone = assertThrows(BaseException.class, () -> bpmProcInstService.isSuspendByInst(inst.getId()));
		assertEquals(StateEnum.ERROR_BPMN_INSTANCE_NOT_EXIST.getCode(), gone.getState());
	}

	@Test
	void deleteRemovesTheInstanceAndTestInstancesGoByTheirKey() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		IBpmProcInst formal = bpmProcInstService.startProcInst(TestData.startCmd(def, 2));
		// Deleting a running instance removes its row, its tasks and its engine instance.
		bpmProcInstService.delProcInst(formal.getId());
		assertNull(bpmInstRepository.get(formal.getId()));
		assertEquals(0, count("select count(*) from bpm_task where proc_inst_id = ?", formal.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(formal.getBpmnInstId()).count());

		// The definition is marked test; test is started on it, and kept on a fresh deploy of the
		// leave definition.
		TestData.jdbc().update("update bpm_define set test_status = 'test' where def_id = ?", def.getDefId());
		IBpmProcInst test = bpmProcInstService.startProcInst(TestData.startCmd(def, 2));
		IBpmProcInst kept = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
		// Only the instance of the definition marked test is deleted, while kept, on the later
		// deploy of leave, still runs.
		bpmProcInstService.delTestInstByDefKey("leave");
		assertNull(bpmInstRepository.get(test.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(test.getBpmnInstId()).count());
		assertEquals("running", bpmInstRepository.get(kept.getId()).getStatus());
	}

	@Test
	void deleteOfAnEndedInstanceRemovesItsHistory() throws Exception {
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
		bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(inst.getId()), "leave-dept", "agree"));
		assertEquals(1, count("select count(*) from bpm_inst_his where id = ?", inst.getId()));

		// Deleting an ended instance clears its history row and its history opinions.
		bpmProcInstService.delProcInst(inst.getId());
		assertEquals(0, count("select count(*) from bpm_inst_his where id = ?", inst.getId()));
		assertEquals(0, count("select count(*) from bpm_approve_his where proc_inst_id = ?", inst.getId()));
	}

	private static String formData(String bizKey) {
		// Reads the stored form data JSON of the leave form for the given business key.
		return TestData.jdbc().queryForObject("select data from form_bo_instance where bo_code = 'leave' and id = ?", String.class, bizKey);
	}

	/**
	 * parent (start, pt1, a call activity of sub, end) and sub (start, st1, end): finishing pt1
	 * starts a child that goes as any instance, and the parent ends with it; ending a parent
	 * while its child runs ends both.
	 */
	@Test
	void callActivityStartsTheChildAndGoesOnWhenItEnds() throws Exception {
		TestData.users("leave-dept", "user leave-dept", "leave-hr", "user leave-hr");
		TestData.deployFile("sub");
		BpmDefinePo parent = TestData.deployFile("parent");
		IBpmProcInst[] parents = new IBpmProcInst[2];
		String[] children = new String[2];
		for (int i = 0; i < 2; i++) {
			parents[i] = bpmProcInstService.startProcInst(TestData.startCmd(parent, 2));
			// Agreeing pt1 reaches the call activity, which starts a child of sub linked to the
			// parent by parent_inst_id.
			bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(parents[i].getId()), "leave-dept", "agree"));
			children[i] = TestData.jdbc().queryForObject("select id from bpm_inst where parent_inst_id = ?", String.class, parents[i].getId());
			BpmTaskPo st1 = TestData.openTask(children[i]);
			assertEquals("st1", st1.getNodeId());
			assertEquals(1, count("select count(*) from bpm_task_assign where task_id = ? and executor = 'leave-hr'", st1.getId()));
			// The child's start opinion records the parent as its super instance.
			assertEquals(1, count("select count(*) from bpm_approve where proc_inst_id = ? and sup_inst_id = ? and status = 'start'", children[i], parents[i].getId()));
		}

		// Child 0 ends through its task, which ends parent 0; parent 1 is ended while its child
		// still waits at st1.
		bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(children[0]), "leave-hr", "agree"));
		bpmProcInstService.endProcInst(parents[1].getId());

		for (int i = 0; i < 2; i++) {
			// Both ways leave parent and child ended in history, the child without tasks, and no
			// engine instance or sub instance of the parent left.
			assertEquals(2, count("select count(*) from bpm_inst_his where id in (?, ?) and status = 'end'", parents[i].getId(), children[i]));
			assertEquals(0, count("select count(*) from bpm_task where proc_inst_id = ?", children[i]));
			assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(parents[i].getBpmnInstId()).count());
			assertEquals(0, runtimeService.createProcessInstanceQuery().superProcessInstanceId(parents[i].getBpmnInstId()).count());
		}
	}

	/**
	 * A call activity right after the start: the child's command names the child, not the parent
	 * that the start's command names.
	 */
	@Test
	void aChildStartedWithItsParentHandsOnItsOwnInstance() throws Exception {
		TestData.users("leave-hr", "user leave-hr");
		TestData.deployFile("sub");
		BpmDefinePo parent = TestData.define(null);
		parent.setDefKey("parent");
		// Retargets the flow from start to the call activity, so the child starts during the
		// parent's start.
		parent.setBpmnXml(TestData.xml("parent").replace("sourceRef=\"start\" targetRef=\"pt1\"", "sourceRef=\"start\" targetRef=\"call\""));
		bpmDefine.deploy(parent);
		String id = bpmProcInstService.startProcInst(TestData.startCmd(parent, 2)).getId();
		String child = TestData.jdbc().queryForObject("select id from bpm_inst where parent_inst_id = ?", String.class, id);
		// The action command kept for the child carries the child's own row as processInstance.
		assertEquals(child, ((BpmInstPo) BpmnContextUtil.getActionCmd(child).getTransitVars("processInstance")).getId());
	}

	private static DefaultQueryFilter all() {
		DefaultQueryFilter filter = new DefaultQueryFilter();
		// The page is cleared so these queries are not limited to one page, and the contains
		// checks see every row.
		filter.setPage(null);
		return filter;
	}

	private static List<String> ids(List<IBpmProcInst> insts) {
		return insts.stream().map(IBpmProcInst::getId).collect(Collectors.toList());
	}
}
