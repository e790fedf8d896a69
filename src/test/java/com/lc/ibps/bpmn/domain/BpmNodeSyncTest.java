/*
 * Tests how BpmNodeSync keeps one settings row per node of a process definition, read back through
 * BpmNodeSyncRepository. A second save for the same definition id is expected to update matching
 * rows in place, add rows for new nodes and drop rows for nodes that are gone. Copying rows to
 * another definition id and deleting by definition id are expected to act on one definition only.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;
import com.lc.ibps.bpmn.repository.BpmNodeSyncRepository;

class BpmNodeSyncTest extends BaseTest {

	@Resource
	private BpmNodeSync bpmNodeSync;
	@Resource
	private BpmNodeSyncRepository bpmNodeSyncRepository;

	/**
	 * Builds a node with three attributes: the executor-update flag, a fixed "N" message flag, and
	 * a JSON nodeExtAttr whose displayPending comes from the argument while
	 * verifyButtonPermissions is always "Y".
	 */
	private static BpmDefineNode node(String id, String type, String updateExecutor, String pending) {
		BpmDefineNode node = new BpmDefineNode();
		node.setId(id);
		node.setNodeType(type);
		node.setAttributes(Arrays.asList(new Attribute("autoUpdateExecutorSetting", updateExecutor),
				new Attribute("sendMessageExecutorChange", "N"),
				new Attribute("nodeExtAttr", "{\"displayPending\":\"" + pending + "\",\"verifyButtonPermissions\":\"Y\",\"displayBpmPath\":\"N\"}")));
		return node;
	}

	private Map<String, BpmNodeSyncPo> byNode(String defId) {
		// Collectors.toMap throws on a duplicate node id, so every call also checks that a
		// definition has at most one row per node.
		return bpmNodeSyncRepository.findByDefId(defId).stream().collect(Collectors.toMap(BpmNodeSyncPo::getNodeId, p -> p));
	}

	@Test
	void saveFollowsTheNodesOfTheDefinition() {
		bpmNodeSync.save("def1", Arrays.asList(node("task1", "userTask", "Y", "Y"), node("sign1", "signTask", "N", "Y"),
				node("start", "start", "N", "N"), node("gw", "exclusiveGateway", "N", "N")));
		Map<String, BpmNodeSyncPo> first = byNode("def1");
		// Only the userTask and signTask nodes are expected to get rows; the start and
		// exclusiveGateway nodes add none.
		assertEquals(2, first.size());
		assertEquals("Y", first.get("task1").getUpdateExecutor());
		assertEquals("Y", first.get("sign1").getDisplayPending());
		assertEquals("Y", first.get("sign1").getVerifyButtonPermissions());

		bpmNodeSync.save("def1", Arrays.asList(node("task1", "userTask", "N", "Y"), node("task2", "userTask", "Y", "N")));
		Map<String, BpmNodeSyncPo> second = byNode("def1");
		assertEquals(2, second.size());
		// An unchanged row id shows that task1's row was updated in place rather than deleted and
		// inserted again.
		assertEquals(first.get("task1").getId(), second.get("task1").getId());
		assertEquals("N", second.get("task1").getUpdateExecutor());
		assertEquals("N", second.get("task2").getDisplayPending());
		// sign1 is missing from the second node list, so its row is expected to be removed.
		assertTrue(!second.containsKey("sign1"));
	}

	@Test
	void copyAndDeleteByDefinition() {
		bpmNodeSync.save("def2", Arrays.asList(node("task1", "userTask", "Y", "Y")));
		bpmNodeSync.copyNodeSync("def2", "def3");
		List<BpmNodeSyncPo> copies = bpmNodeSyncRepository.findByDefId("def3");
		assertEquals(1, copies.size());
		assertEquals("task1", copies.get(0).getNodeId());
		// One row for each of the two definitions gives 2.
		assertEquals(2, bpmNodeSyncRepository.findByDefIds(Arrays.asList("def2", "def3")).size());

		bpmNodeSync.deleteNodeSyncByDefId("def2");
		assertTrue(bpmNodeSyncRepository.findByDefId("def2").isEmpty());
		// Deleting def2 must leave the copy made for def3 alone.
		assertEquals(1, bpmNodeSyncRepository.findByDefId("def3").size());
	}
}
