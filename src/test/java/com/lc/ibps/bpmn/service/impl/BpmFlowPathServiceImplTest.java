/*
 * Checks the simulated flow path that BpmFlowPathServiceImpl builds. For a new start it is built
 * from the definition and the vars; for an existing instance it lists the instance's opinions,
 * then the path still ahead of its pending task. Rows are compared as compact strings carrying the
 * index, node, assigner names, status labels and the hidden mark. The leave definition runs task1,
 * then task2 only for the 5-day leave, then end; the flow and sub files add subprocesses, a call
 * activity and a loop.
 */
package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;

class BpmFlowPathServiceImplTest extends BaseTest {

	@Resource
	private BpmFlowPathServiceImpl service;
	@Resource
	private BpmInst bpmInst;
	@Resource
	private BpmTask bpmTask;
	@Resource
	private BpmDefine bpmDefine;
	@Resource
	private IBpmDefineReader bpmDefineReader;
	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmTaskRepository bpmTaskRepository;

	/**
	 * Each row as "index:node[:assigner name:status]", hidden rows marked "(hidden)".
	 */
	private static List<String> rows(List<FlowPathSimulationResultVo> data) {
		// Each assigner adds :name:label, so a node without assigners, such as end, reads just
		// index:node.
		return data.stream().map(d -> d.getIndex() + ":" + d.getNodeId()
				+ d.getAssigners().stream().map(a -> ":" + a.getName() + ":" + a.getStatusLabel()).collect(Collectors.joining())
				+ (d.isDisplayBpmPath() ? "" : "(hidden)")).collect(Collectors.toList());
	}

	/**
	 * defKey is set for a new start and instId for an existing instance; vars carries the
	 * variables as JSON.
	 */
	private static FlowPathSimulationVo vo(String defKey, String instId, String vars) {
		FlowPathSimulationVo vo = new FlowPathSimulationVo();
		vo.setDefKey(defKey);
		vo.setInstId(instId);
		vo.setVars(vars);
		return vo;
	}

	@Test
	void newStartFollowsTheGatewayCondition() {
		// The override gives task2 displayBpmPath n, which the rows mark as hidden.
		TestData.deploy("{\"global\":{\"id\":\"leave\"},\"nodes\":[{\"id\":\"task2\",\"nodeType\":\"userTask\","
				+ "\"attributes\":[{\"name\":\"nodeExtAttr\",\"value\":\"{\\\"displayBpmPath\\\":\\\"n\\\"}\"}]}]}");

		String task1 = "1:task1:user leave-dept:未审核";
		// 5 days take the gateway to task2 and 1 day goes straight to end; flowPaths on the
		// instance domain and build give rows in the same form.
		assertEquals(Arrays.asList(task1, "2:task2:user leave-manager:未审核(hidden)", "3:end"), rows(bpmInst.flowPaths(vo("leave", null, "{\"days\":5}"))));
		assertEquals(Arrays.asList(task1, "2:end"), rows(service.build(vo("leave", null, "{\"days\":1}"))));
	}

	@Test
	void instanceListsItsApprovalsThenThePathFromThePendingTask() {
		BpmDefinePo def = TestData.deploy(null);
		TestData.users("u1", "用户一");
		BpmInstPo inst = TestData.inst(def, "running", "u1", null);
		BpmTaskPo task = new BpmTaskPo();
		task.setId("task-2");
		task.setNodeId("task2");
		task.setProcInstId(inst.getId());
		bpmTask.create(task);
		TestData.approve(inst, null, "start", "start", "u1");
		TestData.approve(inst, "task-1", "task1", "agree", "u1");
		TestData.approve(inst, "task-2", "task2", "pending", null);

		// The start row is not listed; task1 shows the name given to u1 with the agree label, and
		// the walk goes on from the pending task2.
		assertEquals(Arrays.asList("1:task1:用户一:同意", "2:task2:user leave-manager:未审核", "3:end"), rows(service.build(vo(null, inst.getId(), "{\"days\":5}"))));
	}

	@Test
	void anEndedRoundOfTheRecordIsListedOnceAlsoWhenFoundByBizKey() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		String[] ids = new String[2];
		FlowPathSimulationVo[] byBizKey = new FlowPathSimulationVo[2];
		for (int i = 0; i < 2; i++) {
			IbpsProcInstCmd cmd = TestData.startCmd(def, 2);
			byBizKey[i] = vo(null, null, "{\"days\":2}");
			byBizKey[i].setBizId(cmd.getBusinessKey());
			ids[i] = bpmProcInstService.startProcInst(cmd).getId();
			// Both rounds share sys_alias and wbdh, which ties them to one record.
			TestData.jdbc().update("update bpm_inst set sys_alias = 's1', wbdh = 'W1' where id = ?", ids[i]);
		}
		bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(ids[0]), "leave-dept", "agree"));
		String agreed = "1:task1:user leave-dept:同意";
		// The first round has ended, so its path holds only its agreed task1, with no row ahead.
		assertEquals(Arrays.asList(agreed), rows(service.build(vo(null, ids[0], "{\"days\":2}"))));
		assertEquals(Arrays.asList(agreed), rows(service.build(byBizKey[0])));
		// From the second round's business key, the first round is listed once, then the second's
		// pending task1 and the end.
		assertEquals(Arrays.asList(agreed, "2:task1:user leave-dept:未审核", "3:end"), rows(service.build(byBizKey[1])));
	}

	/**
	 * flow: start, the subprocesses subA (aTask of leave-dept) and subB (bTask of leave-manager), a
	 * call activity of sub (st1 of leave-hr), a gateway back to subA for more than 3 days, end.
	 */
	private static BpmDefinePo flow() {
		TestData.users("leave-dept", "user leave-dept", "leave-manager", "user leave-manager", "leave-hr", "user leave-hr");
		// sub is deployed before flow, whose call activity names it.
		TestData.deployFile("sub");
		return TestData.deployFile("flow");
	}

	/**
	 * Committed, for the walk runs on a thread of its own to be stopped if it does not end.
	 */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	void eachSubprocessAndTheCallActivityIsWalkedInItsPlaceAndALoopEnds() {
		try {
			flow();
			// The walk runs on another thread and is stopped after 30 seconds, which catches a
			// loop that never ends.
			List<FlowPathSimulationResultVo> data = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> service.build(vo("flow", null, "{\"days\":5}")));
			// With 5 days the gateway points back to subA, yet each node is listed once and the
			// walk ends.
			assertEquals(Arrays.asList("1:aTask:user leave-dept:未审核", "2:a9", "3:bTask:user leave-manager:未审核", "4:b9", "5:st1:user leave-hr:未审核", "6:end"), rows(data));
		} finally {
			TestData.clean();
		}
	}

	@Test
	void theWalkGoesOnFromAPendingTaskInTheSecondSubprocess() {
		BpmDefinePo def = flow();
		BpmInstPo inst = TestData.inst(def, "running", "leave-dept", null);
		TestData.approve(inst, "task-a", "aTask", "agree", "leave-dept");
		// A pending bTask means the walk resumes in the second subprocess, while aTask shows as
		// agreed.
		TestData.approve(inst, TestData.task(def, "bTask", inst.getId(), null).getId(), "bTask", "pending", null);

		// With 1 day no loop is taken, and the list ends with two end rows.
		assertEquals(Arrays.asList("1:aTask:user leave-dept:同意", "2:bTask:user leave-manager:未审核", "3:b9", "4:st1:user leave-hr:未审核", "5:end", "6:end"),
				rows(service.build(vo(null, inst.getId(), "{\"days\":1}"))));
	}

	@Test
	void anInstanceAtASignNodeListsTheSignerYetToVote() throws Exception {
		String id = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploySign(), 5)).getId();
		bpmTaskActionService.finishTask(TestData.finishCmd(bpmTaskRepository.findByInstUser(id, "u1").get(0), "u1", "agree"));

		// u1 has agreed on the sign node, so u2's vote still to come shows as a second task1 row
		// before task2.
		assertEquals(Arrays.asList("1:task1:user u1:同意", "2:task1:user u2:未审核", "3:task2:user leave-manager:未审核", "4:end"),
				rows(service.build(vo(null, id, "{\"days\":5}"))));
	}

	@Test
	void nextListsTheFollowingTasksWhenTheNodeAsksForThem() {
		BpmDefinePo plain = TestData.deploy(null);
		// A node that does not ask for its next executors gives an empty list.
		assertTrue(service.next(bpmDefineReader.getNode(plain.getDefId(), "task1"), plain.getDefId(), "u1").isEmpty());

		BpmDefinePo asking = TestData.define(null);
		// task1 now asks for the executors that follow it, and the line assigning leave-manager to
		// task2 is removed.
		asking.setBpmnXml(asking.getBpmnXml().replaceFirst("<bpm:attribute name=\"buttonInitialized\" value=\"true\"/>",
				"<bpm:attribute name=\"nextNodeExecutor\" value=\"next\"/>").replaceFirst("<bpm:userAssign>.*leave-manager.*", ""));
		bpmDefine.deploy(asking);
		String defId = asking.getDefId();
		// task2, without its executors now, is skipped, so nothing follows task1.
		assertTrue(service.next(bpmDefineReader.getNode(defId, "task1"), defId, "u1").isEmpty());

		asking.setBpmnXml(asking.getBpmnXml().replace("<bpm:attribute name=\"skipExecutorEmpty\" value=\"true\"/>", ""));
		// The id is cleared before deploying again, and the id set by that deploy is used below.
		asking.setDefId(null);
		bpmDefine.deploy(asking);
		defId = asking.getDefId();
		// Without skipExecutorEmpty, task2 is no longer skipped and is listed as the next user
		// task.
		List<FlowPathSimulationResultVo> next = service.next(bpmDefineReader.getNode(defId, "task1"), defId, "u1");
		assertEquals(Arrays.asList("task2:userTask"), next.stream().map(d -> d.getNodeId() + ":" + d.getNodeType()).collect(Collectors.toList()));
	}
}
