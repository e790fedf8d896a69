/*
 * Tests BpmInst on instance rows. It covers business data kept in the extension row, status
 * changes with their operation log, bulk forbidden and type updates, copying to history, and
 * removal. Removal takes whole sub-process trees, writes drop logs for id lists, and is refused
 * when the engine instance is missing. Results are read through the repositories, the extension
 * DAO and direct SQL on bpm_oper_log.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

class BpmInstTest extends BaseTest {

	@Resource
	private BpmInst bpmInst;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	private BpmInstExtQueryDao bpmInstExtQueryDao;
	@Resource
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * JUnit creates a new test instance per method by default, so each test gets its own def
	 * object.
	 */
	private final BpmDefinePo def = TestData.def("def1", "leave");

	@Test
	void businessDataIsKeptInTheExtensionRow() {
		BpmInstPo po = TestData.inst(def, "running", "u1", null);
		po.setBizDataFull("{\"days\":5}");
		bpmInst.update(po);
		assertEquals("{\"days\":5}", bpmInstExtQueryDao.get(po.getId()).getData());
		// An empty business data string leaves the stored data as it is, while other fields such
		// as the subject are still updated.
		po.setBizDataFull("");
		po.setSubject("changed");
		bpmInst.update(po);
		assertEquals("{\"days\":5}", bpmInstExtQueryDao.get(po.getId()).getData());
		assertEquals("changed", bpmInstRepository.get(po.getId()).getSubject());
		po.setBizDataFull("{\"days\":7}");
		bpmInst.update(po);
		assertEquals("{\"days\":7}", bpmInstExtQueryDao.get(po.getId()).getData());
	}

	@Test
	void statusForbiddenAndTypeUpdates() {
		BpmInstPo a = TestData.inst(def, "running", "u1", null);
		BpmInstPo b = TestData.inst(def, "running", "u1", null);
		BpmInstPo c = TestData.inst(TestData.def("def2", "other"), "running", "u1", null);

		// Only instance a changes. The log row stores a fixed label followed by the reason in
		// brackets.
		bpmInst.updateStatusByInstanceId(a.getId(), "suspend", "u9", "timeout");
		assertEquals("suspend", bpmInstRepository.get(a.getId()).getStatus());
		assertEquals("running", bpmInstRepository.get(b.getId()).getStatus());
		// queryForMap needs exactly one row, so this also shows a single suspend log was written.
		Map<String, Object> log = jdbcTemplate.queryForMap("select proc_inst_id, content, create_by from bpm_oper_log where oper_type = 'suspend'");
		assertEquals(a.getId(), log.get("proc_inst_id"));
		assertEquals("挂起(timeout)", log.get("content"));

		// Only instances of the leave definition get the flag. The other definition's instance
		// keeps null.
		bpmInst.updForbiddenByDefKey("leave", 1);
		assertEquals(1, (int) bpmInstRepository.get(b.getId()).getIsForbidden());
		assertNull(bpmInstRepository.get(c.getId()).getIsForbidden());

		// Only instances of the listed definitions get the type; the rest keep null.
		bpmInst.updateTypeIdByDefId("t2", Arrays.asList("def2"));
		assertEquals("t2", bpmInstRepository.get(c.getId()).getTypeId());
		assertNull(bpmInstRepository.get(a.getId()).getTypeId());
	}

	@Test
	void historyAndRemoval() {
		BpmInstPo top = TestData.inst(def, "running", "u1", null);
		BpmInstPo child = TestData.inst(def, "running", "u1", top.getId());
		// A pending approval under the child, to show that removing the tree deletes approvals
		// too.
		TestData.approve(child, "t1", "task1", "pending", null);
		BpmInstPo draft = TestData.inst(def, "draft", "u1", null);
		BpmInstPo other = TestData.inst(def, "running", "u1", null);

		// createHistory copies the instance and leaves it in place; it is removed later through
		// the child.
		bpmInst.createHistory(top.getId());
		assertEquals(top.getSubject(), bpmInstHisRepository.get(top.getId()).getSubject());

		// A draft instance can be removed directly.
		bpmInst.remove(draft.getId());
		assertNull(bpmInstRepository.get(draft.getId()));
		// Removing a sub-process instance removes its whole tree with its approvals.
		bpmInst.remove(child.getId());
		assertNull(bpmInstRepository.get(top.getId()));
		assertNull(bpmInstRepository.get(child.getId()));
		assertTrue(bpmApproveRepository.getByInstId(child.getId()).isEmpty());

		bpmInst.removeByIds(new String[] { other.getId() });
		assertNull(bpmInstRepository.get(other.getId()));
		List<String> dropped = jdbcTemplate.queryForList("select proc_inst_id from bpm_oper_log where oper_type = 'dropInst'", String.class);
		// Only other's id is logged, so the earlier remove calls wrote no dropInst row.
		assertEquals(Arrays.asList(other.getId()), dropped);

		// A started instance without its engine instance cannot be removed.
		BpmInstPo noEngine = TestData.inst(def, "running", "u1", null);
		noEngine.setBpmnInstId("0");
		bpmInst.update(noEngine);
		BaseException e = assertThrows(BaseException.class, () -> bpmInst.remove(noEngine.getId()));
		// The failure leaves the instance row in place.
		assertEquals(StateEnum.ERROR_BPMN_INSTANCE_FAILED_TO_FIND_DATA.getCode(), e.getState());
		assertNotNull(bpmInstRepository.get(noEngine.getId()));
	}
}
