/*
 * Checks reads and statistics over ended instances. Each one is built by writing an instance
 * through the test helper, setting its end time and business key, copying it to the history and
 * deleting the running row. Durations thus come from the seconds given, and the business key is k-
 * followed by them, so k-10 names the ten-second instance.
 */
package com.lc.ibps.bpmn.repository.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;

class BpmInstHisRepositoryImplTest extends BaseTest {

	@Resource
	private BpmInstHisRepository repository;
	@Resource
	private BpmInst bpmInst;

	/**
	 * An instance that ran the given seconds, moved to the history.
	 */
	private BpmInstPo ended(BpmDefinePo def, String parentId, int seconds) {
		BpmInstPo po = TestData.inst(def, "end", "u1", parentId);
		// End time is create time plus the seconds in milliseconds, so 10 gives a duration of
		// 10000 ms; 1000L makes the product a long, so large second counts cannot overflow int.
		po.setEndTime(new Date(po.getCreateTime().getTime() + seconds * 1000L));
		po.setBizKey("k-" + seconds);
		// The order matters: the update must reach the row before createHistory copies it, and
		// delete runs last so the instance remains only in the history.
		bpmInst.update(po);
		bpmInst.createHistory(po.getId());
		bpmInst.delete(po.getId());
		return po;
	}

	@Test
	void historyReads() {
		BpmDefinePo leave = TestData.def("def1", "leave");
		BpmInstPo top = ended(leave, null, 10);
		BpmInstPo child = ended(TestData.def("def2", "sub"), top.getId(), 20);
		BpmInstPo running = TestData.inst(leave, "running", "u1", null);
		// The history lists the child, created after top, before top; the running instance is not
		// in it.
		assertEquals(Arrays.asList(child.getId(), top.getId()),
				repository.queryInstHis(new DefaultQueryFilter()).stream().map(BpmInstHisPo::getId).collect(Collectors.toList()));
		assertEquals(top.getId(), repository.getTopBpmProcInst(child.getId()).getId());
		assertEquals(child.getId(), repository.getByInstId(child.getBpmnInstId()).getId());
		assertEquals(top.getId(), repository.getByBizKey("k-10").getId());
		assertEquals(1, repository.findByDefId("def1").size());
		// getDefIdByInst finds ended and running instances alike, and an unknown id gives the
		// empty string.
		assertEquals("def2", repository.getDefIdByInst(child.getId(), false));
		assertEquals("def1", repository.getDefIdByInst(running.getId(), false));
		assertEquals("", repository.getDefIdByInst("nope", true));
		// A sub-process that ended under a running instance is the top of the history.
		BpmInstPo endedChild = ended(leave, running.getId(), 5);
		assertEquals(endedChild.getId(), repository.getTopBpmProcInst(endedChild.getId()).getId());
	}

	@Test
	void endAndDurationStatistics() {
		BpmDefinePo leave = TestData.def("def1", "leave");
		ended(leave, null, 10);
		ended(leave, null, 30);
		ended(TestData.def("def2", "other"), null, 5);

		// With u1 and true, ends are grouped by definition key, two for leave and one for other;
		// with false nothing is counted.
		assertEquals(Arrays.asList("leave:2", "other:1"), repository.queryEndStat(new DefaultQueryFilter(), "u1", true).stream()
				.map(s -> s.getProcDefKey() + ":" + s.getCount()).collect(Collectors.toList()));
		assertTrue(repository.queryEndStat(new DefaultQueryFilter(), "u1", false).isEmpty());

		List<DurationStatVO> stats = repository.queryByDurationStat("leave", null, null);
		assertEquals(1, stats.size());
		assertEquals(2, stats.get(0).getCount());
		// The average of 10 s and 30 s is (10000 + 30000) / 2 = 20000 ms; min and max are the two
		// durations themselves.
		assertEquals(20000L, stats.get(0).getAvgDuration());
		assertEquals(10000L, stats.get(0).getMinDuration());
		assertEquals(30000L, stats.get(0).getMaxDuration());
		// With no key given, there is one row per definition key, leave and other.
		assertEquals(2, repository.queryByDurationStat(null, null, null).size());
	}
}
