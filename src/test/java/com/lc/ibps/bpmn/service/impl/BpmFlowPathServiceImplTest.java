package com.lc.ibps.bpmn.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.InstTestData;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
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

	/**
	 * Each row as "index:node[:assigner name:status]", hidden rows marked "(hidden)".
	 */
	private static List<String> rows(List<FlowPathSimulationResultVo> data) {
		return data.stream().map(d -> d.getIndex() + ":" + d.getNodeId()
				+ d.getAssigners().stream().map(a -> ":" + a.getName() + ":" + a.getStatusLabel()).collect(Collectors.joining())
				+ (d.isDisplayBpmPath() ? "" : "(hidden)")).collect(Collectors.toList());
	}

	private static FlowPathSimulationVo vo(String defKey, String instId, String vars) {
		FlowPathSimulationVo vo = new FlowPathSimulationVo();
		vo.setDefKey(defKey);
		vo.setInstId(instId);
		vo.setVars(vars);
		return vo;
	}

	@Test
	void newStartFollowsTheGatewayCondition() {
		BpmDefinePo def = InstTestData.leave("run");
		def.setDefSetting("{\"global\":{\"id\":\"leave\"},\"nodes\":[{\"id\":\"task2\",\"nodeType\":\"userTask\","
				+ "\"attributes\":[{\"name\":\"nodeExtAttr\",\"value\":\"{\\\"displayBpmPath\\\":\\\"n\\\"}\"}]}]}");
		bpmDefine.deploy(def);

		assertEquals(Arrays.asList("1:task1", "2:task2(hidden)", "3:end"), rows(bpmInst.flowPaths(vo("leave", null, "{\"days\":5}"))));
		assertEquals(Arrays.asList("1:task1", "2:end"), rows(service.build(vo("leave", null, "{\"days\":1}"))));
	}

	@Test
	void instanceListsItsApprovalsThenThePathFromThePendingTask() {
		BpmDefinePo def = InstTestData.deployLeave("run");
		InstTestData.user("u1", "用户一");
		BpmInstPo inst = InstTestData.inst(def, "running", "u1", null);
		BpmTaskPo task = new BpmTaskPo();
		task.setId("task-2");
		task.setNodeId("task2");
		task.setProcInstId(inst.getId());
		bpmTask.create(task);
		InstTestData.approve(inst, null, "start", "start", "u1");
		InstTestData.approve(inst, "task-1", "task1", "agree", "u1");
		InstTestData.approve(inst, "task-2", "task2", "pending", null);

		assertEquals(Arrays.asList("1:task1:用户一:同意", "2:task2", "3:end"), rows(service.build(vo(null, inst.getId(), "{\"days\":5}"))));
	}

	@Test
	void nextListsTheFollowingTasksWhenTheNodeAsksForThem() {
		BpmDefinePo plain = InstTestData.deployLeave("run");
		assertTrue(service.next(bpmDefineReader.getNode(plain.getDefId(), "task1"), plain.getDefId(), "u1").isEmpty());

		BpmDefinePo asking = InstTestData.leave("run");
		asking.setBpmnXml(asking.getBpmnXml().replaceFirst("<bpm:attribute name=\"buttonInitialized\" value=\"true\"/>",
				"<bpm:attribute name=\"nextNodeExecutor\" value=\"next\"/>"));
		bpmDefine.deploy(asking);
		String defId = asking.getDefId();
		// task2 is skipped when it has no executors, so nothing follows task1.
		assertTrue(service.next(bpmDefineReader.getNode(defId, "task1"), defId, "u1").isEmpty());

		asking.setBpmnXml(asking.getBpmnXml().replace("<bpm:attribute name=\"skipExecutorEmpty\" value=\"true\"/>", ""));
		asking.setDefId(null);
		bpmDefine.deploy(asking);
		defId = asking.getDefId();
		List<FlowPathSimulationResultVo> next = service.next(bpmDefineReader.getNode(defId, "task1"), defId, "u1");
		assertEquals(Arrays.asList("task2:userTask"), next.stream().map(d -> d.getNodeId() + ":" + d.getNodeType()).collect(Collectors.toList()));
	}
}
