/*
 * Runs DefaultBpmDefineService against the test database and the Activiti engine. It covers a
 * definition's path from draft to deployment and the node and variable model read back from it. It
 * also covers business-object version bookkeeping, removal of test data, import from an exported
 * folder, and suspend and recover with or without the running instances. Each test builds its own
 * data through TestData. Results are checked both in the platform's repositories and through the
 * engine's RepositoryService and RuntimeService.
 */
package com.lc.ibps.bpmn.core.engine.def;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.runtime.ProcessInstance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmNodeSyncRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;

class DefaultBpmDefineServiceTest extends BaseTest {

	@Resource
	private DefaultBpmDefineService service;
	@Resource
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	private BpmNodeSyncRepository bpmNodeSyncRepository;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	private BpmInst bpmInst;
	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private RepositoryService repositoryService;
	@Resource
	private RuntimeService runtimeService;

	/**
	 * Reduces variable definitions to their keys in list order, so the assertions check both which
	 * variables there are and their order.
	 */
	private static List<String> keys(List<IBpmVariableDefine> vars) {
		return vars.stream().map(IBpmVariableDefine::getKey).collect(Collectors.toList());
	}

	@Test
	void deployedDefinitionIsReadBackWithItsNodesAndVariables() {
		BpmDefinePo draft = TestData.define(TestData.NODES);
		service.saveDraft(draft);
		assertEquals("draft", ((BpmDefinePo) service.getBpmDefinitionByDefId(draft.getDefId())).getStatus());
		// A draft is not in the engine and has no node settings yet.
		assertNull(bpmDefineRepository.getByDefId(draft.getDefId()).getBpmnDefId());
		assertEquals(0L, repositoryService.createProcessDefinitionQuery().processDefinitionKey("leave").count());
		assertTrue(bpmNodeSyncRepository.findByDefId(draft.getDefId()).isEmpty());
		// The draft object itself is deployed, and its defId is read afterwards, so the deployed
		// definition keeps the draft's id.
		service.deploy(draft);
		String defId = draft.getDefId();
		BpmDefinePo def = (BpmDefinePo) service.getBpmDefinitionByDefId(defId);
		assertEquals("deploy", def.getStatus());
		assertEquals(defId, service.getBpmDefinitionByDefKey("leave").getDefId());

		// getBpmNodeDef takes the engine's definition id (bpmnDefId), while the calls after it
		// take the platform's defId.
		assertEquals("部门审批", service.getBpmNodeDef(def.getBpmnDefId(), "task1").getName());
		assertEquals("start", service.getStartBpmNodeDef(defId).getNodeId());
		assertEquals(List.of("end"), service.getEndNode(defId).stream().map(IBpmNodeDefine::getNodeId).collect(Collectors.toList()));

		assertEquals(List.of("days", "approved"), keys(service.getVariableDefs(defId)));
		// task1 gives only its own variable, while task2 gives the same two as the whole process.
		assertEquals(List.of("approved"), keys(service.getVariableDefs(defId, "task1")));
		assertEquals(List.of("days", "approved"), keys(service.getVariableDefs(defId, "task2")));
		// An empty defId gives null rather than an empty list.
		assertNull(service.getVariableDefs(""));
		assertEquals("leave", service.getProcBoDefineByDefId(defId).getKey());

		// Given the id of a deployed, not suspended definition, this returns false. An unknown id
		// throws BaseException carrying the does-not-exist code.
		assertEquals(false, service.isSuspendByInstById(defId));
		BaseException e = assertThrows(BaseException.class, () -> service.isSuspendByInstById("nope"));
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(), e.getState());
	}

	@Test
	void businessObjectTypeAndQueries() {
		BpmDefinePo po = TestData.deploy(null);
		assertNull(po.getBoCode());
		// TestData.deploy(null) leaves the BO code unset. After updateBoInfo the stored row has BO
		// version 1 and is found under the code leave, but not under version 2.
		service.updateBoInfo();
		assertEquals(1, bpmDefineRepository.getByDefId(po.getDefId()).getBoVersion());
		assertEquals(1, service.findByBoCodes("leave", "other").size());
		assertEquals(1, service.findByBoCodeVersion("leave", 1).size());
		assertTrue(service.findByBoCodeVersion("leave", 2).isEmpty());

		service.updateTreeType(po.getDefId(), "t1");
		assertEquals("t1", bpmDefineRepository.getByDefId(po.getDefId()).getTypeId());

		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue("def_key", "leave", "leave", QueryOP.EQUAL);
		// The boolean flag decides the shape of the result: with true the ids come back and
		// include this definition, with false the call returns null.
		assertTrue(service.query(filter, "u1", true).contains(po.getDefId()));
		assertNull(service.query(filter, "u1", false));
	}

	@Test
	void cleanDataRemovesTheTestInstancesOfATestDefinitionOnly() {
		BpmDefinePo def = TestData.define(null);
		// Only a definition marked "test" may be cleaned. The last assertion shows that an
		// unmarked one throws ProcessDefException.
		def.setTestStatus("test");
		service.deploy(def);
		BpmInstPo test = TestData.inst(def, "running", "u1", null);
		// A sub-process instance of another definition goes with its top instance.
		BpmInstPo child = TestData.inst(TestData.def("sub1", "sub"), "running", "u1", test.getId());
		BpmInstPo formal = TestData.inst(def, "running", "u1", null);
		// An instance flagged as formal is kept by cleanData, even though it belongs to the test
		// definition.
		formal.setIsFormmal("Y");
		bpmInst.update(formal);
		BpmInstPo ended = TestData.inst(def, "end", "u1", null);
		// The ended instance is copied to history, and cleanData must remove that history row as
		// well.
		bpmInst.createHistory(ended.getId());

		service.cleanData(def.getDefId());
		assertNull(bpmInstRepository.get(test.getId()));
		assertNull(bpmInstRepository.get(child.getId()));
		assertNotNull(bpmInstRepository.get(formal.getId()));
		assertNull(bpmInstHisRepository.get(ended.getId()));

		BpmDefinePo run = TestData.deploy(null);
		assertThrows(ProcessDefException.class, () -> service.cleanData(run.getDefId()));
	}

	@Test
	void importedDefinitionIsDeployedWithItsSettings() throws Exception {
		// The export is read from a folder on the test classpath, and the given user becomes the
		// definition's creator.
		service.importBpm(Paths.get(getClass().getResource("/bpmn/export").toURI()).toString(), "admin");
		BpmDefinePo po = (BpmDefinePo) service.getBpmDefinitionByDefKey("expense");
		assertEquals("deploy", po.getStatus());
		assertEquals("finance", po.getTypeId());
		assertEquals("admin", po.getCreateBy());
		// The type and the BO version 2 come from the exported data, not from defaults.
		assertEquals(2, po.getBoVersion());
		// The start event is not the first element of the exported XML.
		assertEquals("start", service.getStartBpmNodeDef(po.getDefId()).getNodeId());
	}

	@Test
	void suspendAndRecoverTakeTheInstancesAlongOnlyWhenAsked() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(def, 2));
		// One started instance and one saved draft instance, so the test can see which statuses
		// the suspend with instances touches.
		IBpmProcInst draftInst = bpmProcInstService.saveDraft(TestData.startCmd(def, 2));

		// A date is when the engine would make the change; the definition's status changes now.
		service.suspendProcDefById(def.getDefId(), false, new Date(System.currentTimeMillis() + 3_600_000));
		assertEquals("suspend", bpmDefineRepository.get(def.getDefId()).getStatus());
		assertTrue(repositoryService.getProcessDefinition(def.getBpmnDefId()).isSuspended());
		// With the instance flag false, the running instance stays running both in the platform
		// and in the engine.
		assertEquals("running", bpmInstRepository.get(inst.getId()).getStatus());
		assertFalse(engineInst(inst).isSuspended());
		// A second suspend is refused whatever the instance flag.
		assertEquals(StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getCode(), code(() -> service.suspendProcDefById(def.getDefId(), true, null)));
		// Recovering brings the definition back, so the recover that follows is refused as not
		// suspended.
		assertTrue(service.batchRecoverProcDefById(def.getDefId(), false, null));
		assertEquals(StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getCode(), code(() -> service.recoverProcDefById(def.getDefId(), true, null)));

		// With the flag true, the running instance is suspended in the platform and the engine,
		// while the draft instance keeps its draft status.
		service.batchSuspendProcDefById(def.getDefId(), true, null);
		assertEquals("suspend", bpmInstRepository.get(inst.getId()).getStatus());
		assertEquals("draft", bpmInstRepository.get(draftInst.getId()).getStatus());
		assertTrue(engineInst(inst).isSuspended());
		assertTrue(service.recoverProcDefById(def.getDefId(), true, null));
		assertEquals("deploy", bpmDefineRepository.get(def.getDefId()).getStatus());
		assertFalse(repositoryService.getProcessDefinition(def.getBpmnDefId()).isSuspended());
		assertEquals("running", bpmInstRepository.get(inst.getId()).getStatus());
		assertFalse(engineInst(inst).isSuspended());

		BpmDefinePo draft = TestData.define(null);
		service.saveDraft(draft);
		// A draft definition cannot be suspended, and an unknown id fails with the does-not-exist
		// code.
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getCode(), code(() -> service.suspendProcDefById(draft.getDefId(), false, null)));
		assertEquals(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(), code(() -> service.recoverProcDefById("none", false, null)));
	}

	private ProcessInstance engineInst(IBpmProcInst inst) {
		// Finds the engine's process instance through the bpmnInstId the platform stored for it.
		return runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult();
	}

	private static int code(Executable call) {
		// Requires the call to throw BaseException and returns its state, so callers compare it
		// with StateEnum codes.
		return assertThrows(BaseException.class, call).getState();
	}
}
