/*
 * Tests that the global settings of a deployed definition, read through IBpmDefineReader, can be
 * turned into a map and parsed back into a BpmDefineGlobal with the same values. It also checks
 * which buttons BpmButtonConfig gives each node type, in what order, and which are left out.
 */
package com.lc.ibps.bpmn.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineGlobalBuilder;
import com.lc.ibps.bpmn.helper.setting.JacksonBpmDefineGlobalSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;

/**
 * The global settings of a read definition, and the buttons of each node type.
 */
class DefineSettingsTest extends BaseTest {

	@Resource
	private IBpmDefineReader bpmDefineReader;

	@Test
	@SuppressWarnings("unchecked")
	void globalSettingsGoToAMapAndBack() {
		String defId = TestData.deploy(null).getDefId();
		// Reads back the definition deployed from the default test setting.
		IBpmProcDefine<IBpmProcExtendDefine> procDef = bpmDefineReader.getBpmProcDefine(defId);

		// Builds the global settings as a plain map, keyed by setting name.
		Map<String, Object> global = JacksonBpmDefineGlobalBuilder.buildGlobal(procDef);
		assertEquals("leave", global.get("id"));
		assertEquals("leave", ((Map<String, Object>) global.get("bo")).get("code"));
		// Two process variables are expected, days and approved, as the round trip below shows.
		assertEquals(2, ((List<?>) global.get("variables")).size());
		assertTrue(((Map<String, Object>) global.get("formOpinions")).containsKey("deptOpinion"));
		// procNotify is a list of maps, the first of which is for the end event.
		assertEquals("endEvent", ((Map<String, Object>) ((List<?>) global.get("procNotify")).get(0)).get("eventType"));

		// The map is wrapped under a "global" key because the settings builder reads it from
		// there.
		BpmDefineGlobal read = JacksonBpmDefineGlobalSettinglBuilder.buildGlobal(JacksonUtil.toMap("{\"global\":" + JacksonUtil.toJsonString(global) + "}"));
		assertEquals("leave", read.getBo().getKey());
		assertEquals(1, read.getBo().getVersion());
		// The business object's save-table flag must survive the round trip.
		assertTrue(read.getBo().isSaveTable());
		assertEquals("leaveForm", read.getGlobalForm().getFormValue());
		assertEquals(List.of("days", "approved"), read.getVariables().stream().map(v -> v.getKey()).collect(Collectors.toList()));
		assertEquals("deptOpinion", read.getFormOpinionList().get(0).getName());
		// procNotify on the parsed side is checked with contains, the notify entry's code being
		// leaveDone.
		assertTrue(read.getProcNotify().contains("leaveDone"));
	}

	private static List<String> aliases(List<Button> buttons) {
		return buttons.stream().map(Button::getAlias).collect(Collectors.toList());
	}

	@Test
	void eachNodeTypeGetsItsSortedButtons() {
		// Start nodes get only start, draft, image and print buttons, in this order.
		List<String> start = aliases(BpmButtonConfig.handleSort(BpmButtonConfig.getButtons(NodeType.START), NodeType.START));
		assertEquals(List.of("startFlow", "saveDraft", "flowImage", "print"), start);

		List<String> task = aliases(BpmButtonConfig.handleSort(BpmButtonConfig.getButtons(NodeType.USERTASK), NodeType.USERTASK));
		// The first six user task buttons must come in this order; later ones are not checked.
		assertEquals(List.of("save", "agree", "oppose", "reject", "rejectToStart", "rejectToPrevious"), task.subList(0, 6));
		assertFalse(task.contains("abandon"));
		assertFalse(task.contains("revoke"));
		assertFalse(task.contains("startFlow"));
		// Each button has its own alias, its handler's name.
		assertEquals(task.size(), BpmButtonConfig.getButtonMap(NodeType.USERTASK).size());

		List<String> sign = aliases(BpmButtonConfig.handleSort(BpmButtonConfig.getButtons(NodeType.SIGNTASK), NodeType.SIGNTASK));
		// Sign tasks add abandon after oppose and have no reject buttons.
		assertEquals(List.of("save", "agree", "oppose", "abandon"), sign.subList(0, 4));
		assertFalse(sign.contains("reject"));
		assertFalse(sign.contains("rejectToStart"));

		// Only the buttons set to show by default, unless all are asked for.
		assertTrue(BpmButtonConfig.getButtons(NodeType.USERTASK, true, false).size() < task.size());
		// End nodes get only the image and print buttons.
		assertEquals(List.of("flowImage", "print"), aliases(BpmButtonConfig.getButtons(NodeType.END)));
	}
}
