/*
 * Checks that deploying a definition stores it as deployed, registers one deployment and its
 * process definition in Activiti, and stores the node settings. IBpmDefineReader then builds the
 * node model from the BPMN XML, and the tests check that model. They cover node order, lookup by
 * id and by type, incoming and outgoing links, the nodes before a node, and caching. Two more
 * cases cover a flow that loops back and XML with no process element. The reader is cast to
 * DefaultBpmDefineReader only to parse XML directly.
 */
package com.lc.ibps.bpmn.core.engine.def;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.activiti.engine.RepositoryService;
import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.core.engine.def.reader.DefaultBpmDefineReader;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmNodeSyncRepository;

class DefinitionDeployTest extends BaseTest {

	@Resource
	private BpmDefine bpmDefine;
	@Resource
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	private BpmNodeSyncRepository bpmNodeSyncRepository;
	@Resource
	private IBpmDefineReader bpmDefineReader;
	@Resource
	private RepositoryService repositoryService;

	private static List<String> ids(List<IBpmNodeDefine> nodes) {
		return nodes.stream().map(IBpmNodeDefine::getNodeId).collect(Collectors.toList());
	}

	@Test
	void deployStoresTheDefinitionAndTheReaderGivesItsModel() throws Exception {
		BpmDefinePo po = TestData.deploy(TestData.NODES);
		String defId = po.getDefId();

		BpmDefinePo stored = bpmDefineRepository.getByDefId(defId);
		assertEquals("deploy", stored.getStatus());
		// The deploy id stored on the row exists in the engine, and the one process definition
		// under it has the stored engine definition id.
		assertEquals(1L, repositoryService.createDeploymentQuery().deploymentId(stored.getBpmnDeployId()).count());
		assertEquals(stored.getBpmnDefId(), repositoryService.createProcessDefinitionQuery().deploymentId(stored.getBpmnDeployId()).singleResult().getId());
		assertEquals(2, bpmNodeSyncRepository.findByDefId(defId).size());

		// Nodes come back in the order they appear in the XML.
		assertEquals(List.of("start", "task1", "gateway", "task2", "end"), ids(bpmDefineReader.findNode(defId)));
		assertEquals("部门审批", bpmDefineReader.getNode(defId, "task1").getName());
		assertEquals(List.of("task1", "task2"), ids(bpmDefineReader.findNodeByType(defId, NodeType.USERTASK)));
		// For task2 only task1 is returned: start, end and the gateway on the way are left out.
		assertEquals(List.of("task1"), ids(bpmDefineReader.findNodeNoStartEndBehand(defId, "task2")));
		IBpmNodeDefine gateway = bpmDefineReader.getNode(defId, "gateway");
		assertEquals(List.of("task2", "end"), ids(gateway.getOutgoingNodeList()));
		assertEquals(List.of("task1"), ids(gateway.getIncomeNodeList()));
		// The nodes without start, end and gateways leave the model itself whole.
		assertEquals(List.of("task1", "task2"), ids(bpmDefineReader.findNodeWithoutSD(defId)));
		assertEquals(5, bpmDefineReader.findNode(defId).size());

		// Maps the engine's definition id back to the platform's defId.
		assertEquals(defId, bpmDefineReader.getBpmProcDefineByBpmn(stored.getBpmnDefId()).getProcDefineId());
		// Parsing the XML directly gives the same five nodes, without going through the store.
		assertEquals(5, ((DefaultBpmDefineReader) bpmDefineReader).findBpmNodeDefineListByXml(po.getBpmnXml()).size());
		// A second read is served from the cache: the same model.
		assertSame(bpmDefineReader.getBpmProcDefine(defId), bpmDefineReader.getBpmProcDefine(defId));
	}

	/**
	 * A flow back from the gateway to task1, listed before the start's: the nodes behind task2 are
	 * found once.
	 */
	@Test
	void nodesBehindANodeStopAtALoop() {
		BpmDefinePo po = TestData.define(null);
		// The back flow is inserted just before flow1. If TestData's XML had no flow1, replace
		// would change nothing and the test would no longer cover a loop.
		po.setBpmnXml(po.getBpmnXml().replace("<sequenceFlow id=\"flow1\"", "<sequenceFlow id=\"back\" sourceRef=\"gateway\" targetRef=\"task1\"/><sequenceFlow id=\"flow1\""));
		bpmDefine.deploy(po);
		// Despite the cycle through task1, the walk ends and task1 is listed once.
		assertEquals(List.of("task1"), ids(bpmDefineReader.findNodeNoStartEndBehand(po.getDefId(), "task2")));
	}

	@Test
	void anXmlWithoutProcessGivesNoModel() throws Exception {
		String xml = "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" targetNamespace=\"urn:x\"/>";
		// A parse that finds no process gives null, not an empty list.
		assertNull(((DefaultBpmDefineReader) bpmDefineReader).findBpmNodeDefineListByXml(xml));
		BpmDefinePo po = TestData.define(null);
		po.setBpmnXml(xml);
		// saveDraft still stores such a definition. The reader then gives no model and an empty
		// node list, while the row stays in place.
		bpmDefine.saveDraft(po);
		assertNull(bpmDefineReader.getBpmProcDefine(po.getDefId()));
		assertTrue(bpmDefineReader.findNode(po.getDefId()).isEmpty());
		assertNotNull(bpmDefineRepository.getByDefId(po.getDefId()));
	}
}
