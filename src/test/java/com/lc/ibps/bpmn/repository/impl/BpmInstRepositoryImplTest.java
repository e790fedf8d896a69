/*
 * Checks lookups over running instances: the parent tree, definition and business keys, a user's
 * own, attended, draft and requested instances, running statistics with and without grants, and
 * who may revoke. Most instances are written straight into the tables by the helper, each with a
 * status and a creator. The revoke test instead runs real processes through the process and task
 * services. The leave field is built again for each test, as JUnit creates a new test object per
 * method.
 */
package com.lc.ibps.bpmn.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskActionServiceImpl;

class BpmInstRepositoryImplTest extends BaseTest {

	@Resource
	private BpmInstRepository repository;
	@Resource
	private BpmInst bpmInst;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private BpmDefine bpmDefine;
	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmTaskRepository bpmTaskRepository;

	private final BpmDefinePo leave = TestData.def("def1", "leave");

	private static List<String> ids(List<BpmInstPo> list) {
		return list.stream().map(BpmInstPo::getId).collect(Collectors.toList());
	}

	@Test
	void treeAndDefinitionLookups() {
		BpmInstPo top = TestData.inst(leave, "running", "u1", null);
		BpmInstPo child = TestData.inst(TestData.def("def2", "sub"), "running", "u1", top.getId());
		BpmInstPo grandchild = TestData.inst(leave, "running", "u1", child.getId());
		BpmInstPo child2 = TestData.inst(leave, "running", "u1", top.getId());

		// With true the result starts with the parent itself, then goes depth first: top, child,
		// grandchild, then child2.
		assertEquals(Arrays.asList(top.getId(), child.getId(), grandchild.getId(), child2.getId()), repository.findIdsByParentId(top.getId(), true));
		// findByParentId returns direct children only, so grandchild is absent.
		assertEquals(Arrays.asList(child.getId(), child2.getId()), ids(repository.findByParentId(top.getId())));
		assertEquals(grandchild.getId(), repository.getByInstId(grandchild.getBpmnInstId()).getId());
		// By definition key, newest first: child belongs to def2 and is left out, leaving child2,
		// grandchild and top.
		assertEquals(Arrays.asList(child2.getId(), grandchild.getId(), top.getId()), ids(repository.findByBpmnDefKey("leave")));
		// def1 has top, grandchild and child2; adding def2 brings in child, for four.
		assertEquals(3, repository.findByDefId("def1").size());
		assertEquals(4, repository.findByDefId(Arrays.asList("def1", "def2")).size());

		// The top instance is found in the history once it has ended.
		bpmInst.createHistory(top.getId());
		bpmInst.delete(top.getId());
		// Climbing from grandchild passes child, which is still running, and reaches top in the
		// history.
		assertEquals(top.getId(), repository.getTopBpmProcInst(grandchild.getId()).getId());
		assertEquals(top.getId(), repository.getBpmInstById(top.getId()).getId());
		// A parent in neither table ends the climb at the highest instance found.
		BpmInstPo orphan = TestData.inst(leave, "running", "u1", "gone");
		assertEquals(orphan.getId(), repository.getTopBpmProcInst(orphan.getId()).getId());
	}

	@Test
	void ownAttendedAndDraftInstances() {
		BpmInstPo mine = TestData.inst(leave, "running", "u1", null);
		BpmInstPo draft = TestData.inst(leave, "draft", "u1", null);
		BpmInstPo theirs = TestData.inst(leave, "running", "u2", null);
		TestData.inst(leave, "running", "u3", null);
		// u1 approves on theirs, which makes u1 an attendee of it without being its creator.
		TestData.approve(theirs, "t1", "task1", "agree", "u1");

		// Only mine is returned: the draft and the instances of others are left out.
		assertEquals(Arrays.asList(mine.getId()), ids(repository.findByUserId("u1")));
		// Attended instances cover the one u1 started and the one u1 approved, theirs first.
		assertEquals(Arrays.asList(theirs.getId(), mine.getId()), ids(repository.findByAttendUserId("u1")));
		assertEquals(Arrays.asList(draft.getId()), ids(repository.queryDrafts("u1", new DefaultQueryFilter())));
		assertEquals(1, repository.queryDraftsCount("u1", new DefaultQueryFilter()));
		// Requests hold u1's running instance, not the draft.
		assertEquals(Arrays.asList(mine.getId()), ids(repository.queryRequest("u1", new DefaultQueryFilter())));
		assertEquals(1, repository.queryRequestCount("u1", new DefaultQueryFilter()));
	}

	@Test
	void businessKeyAndRunningStatistics() {
		BpmInstPo top = TestData.inst(leave, "running", "u1", null);
		// sub is suspended, runs under top and shares the business key k1 with it.
		BpmInstPo sub = TestData.inst(leave, "suspend", "u1", top.getId());
		TestData.inst(leave, "draft", "u1", null);
		TestData.inst(TestData.def("def2", "other"), "running", "u1", null);
		for (BpmInstPo po : Arrays.asList(top, sub)) {
			po.setBizKey("k1");
			bpmInst.update(po);
		}

		// Two rows share k1: getInfoByBizKey yields sub while getByDefKeyBizKey on leave yields
		// top, so the two lookups do not pick the same row.
		assertEquals(sub.getId(), repository.getInfoByBizKey("k1").getId());
		assertEquals(top.getId(), repository.getByDefKeyBizKey("leave", "k1").getId());
		// No instance of other has k1, so the result is null rather than an exception.
		assertNull(repository.getByDefKeyBizKey("other", "k1"));

		// With true, u2 is counted over all instances: two of the three leave instances and the
		// one other.
		List<RunningStatVO> all = repository.queryRunningStat(new DefaultQueryFilter(), "u2", true);
		assertEquals(Arrays.asList("leave:2", "other:1"), all.stream().map(s -> s.getProcDefKey() + ":" + s.getCount()).collect(Collectors.toList()));
		// The grant is inserted by SQL: right type instance on key other for u2.
		jdbcTemplate.update("insert into bpm_auth (id, def_key, right_type, user_id) values ('a1', 'other', 'instance', 'u2')");
		// With false, only granted keys count, so u2 sees other alone, and u3, who has no grant,
		// sees nothing.
		List<RunningStatVO> granted = repository.queryRunningStat(new DefaultQueryFilter(), "u2", false);
		assertEquals(Arrays.asList("other"), granted.stream().map(RunningStatVO::getProcDefKey).collect(Collectors.toList()));
		assertTrue(repository.queryRunningStat(new DefaultQueryFilter(), "u3", false).isEmpty());
	}

	/**
	 * The sample goes from task1 through its gateway to task2; a second version goes from task1
	 * straight to task2; at a sign node, a signer who has voted may revoke while the other waits.
	 */
	@Test
	void anInstanceIsRevocableByWhoHandledItsLastStepAndByItsStarter() throws Exception {
		BpmDefinePo viaGateway = TestData.deploy(null);
		BpmDefinePo direct = TestData.define(null);
		// Points the sequence flow leaving task1 at task2 instead of the gateway, then deploys
		// this second version.
		direct.setBpmnXml(direct.getBpmnXml().replace("sourceRef=\"task1\" targetRef=\"gateway\"", "sourceRef=\"task1\" targetRef=\"task2\""));
		bpmDefine.deploy(direct);
		// Both versions must give the same answer: after leave-dept finishes task1, leave-dept may
		// revoke, leave-manager may not, and the starter may through queryRevoke.
		for (BpmDefinePo def : Arrays.asList(viaGateway, direct)) {
			String instId = bpmProcInstService.startProcInst(TestData.startCmd(def, 5)).getId();
			bpmTaskActionService.finishTask(TestData.finishCmd(TestData.openTask(instId), "leave-dept", "agree"));

			assertEquals(Arrays.asList(instId), ids(repository.queryRevokeIncludeSign("leave-dept", new DefaultQueryFilter())));
			assertTrue(repository.queryRevokeIncludeSign("leave-manager", new DefaultQueryFilter()).isEmpty());
			assertEquals(Arrays.asList(instId), ids(repository.queryRevoke(TestData.STARTER, new DefaultQueryFilter())));
			// Deleting the instance keeps the second pass from finding the first one in its lists.
			bpmInst.delete(instId);
		}

		String signed = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploySign(), 5)).getId();
		// u1 finishes its own task at the sign node while u2 has not voted yet.
		bpmTaskActionService.finishTask(TestData.finishCmd(bpmTaskRepository.findByInstUser(signed, "u1").get(0), "u1", "agree"));
		assertEquals(Arrays.asList(signed), ids(repository.queryRevokeIncludeSign("u1", new DefaultQueryFilter())));
		// u2 has not voted, so u2 has nothing to revoke.
		assertTrue(repository.queryRevokeIncludeSign("u2", new DefaultQueryFilter()).isEmpty());
	}
}
