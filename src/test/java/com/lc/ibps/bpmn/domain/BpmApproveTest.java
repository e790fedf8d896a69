/*
 * Tests BpmApprove and its repositories on an instance's approval records. Records are looked up
 * by instance, node, task and auditor. Pending records of a node are closed with updStatusByWait,
 * and then the instance's records are archived and deleted. Records come from approve(), which
 * stores a fixed opinion "old" and a given create time, so order and changes can be checked as
 * strings built by rows().
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

class BpmApproveTest extends BaseTest {

	@Resource
	private BpmApprove bpmApprove;
	@Resource
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	private BpmApproveHisRepository bpmApproveHisRepository;

	/**
	 * time is milliseconds since the epoch; the tests use 1000 to 5000 so creation order is fixed.
	 */
	private BpmApprovePo approve(String instId, String nodeId, String taskId, String status, String auditor, long time) {
		BpmApprovePo po = new BpmApprovePo();
		po.setProcInstId(instId);
		po.setTaskKey(nodeId);
		po.setTaskId(taskId);
		po.setStatus(status);
		po.setAuditor(auditor);
		po.setOpinion("old");
		po.setCreateTime(new Date(time));
		bpmApprove.create(po);
		return po;
	}

	private static String rows(List<BpmApprovePo> list) {
		// Joins the fields of each record, so one string comparison checks both content and order.
		// A null field prints as "null".
		return list.stream().map(p -> p.getTaskKey() + ":" + p.getTaskId() + ":" + p.getStatus() + ":" + p.getAuditor() + ":" + p.getOpinion())
				.collect(Collectors.joining(","));
	}

	private List<BpmApprovePo> handled(String auditor) {
		DefaultQueryFilter filter = new DefaultQueryFilter();
		// Filters on the AUDITOR_ column with an exact match.
		filter.addFilterWithRealValue("AUDITOR_", auditor, auditor, QueryOP.EQUAL);
		return bpmApproveRepository.queryHandled(filter);
	}

	@Test
	void approvalsOfAnInstanceAreClosedThenMovedToHistory() {
		approve("ia1", "startNode", null, "start", "au1", 1000);
		approve("ia1", "task1", "t1", "pending", null, 2000);
		approve("ia1", "task1", "t2", "pending", null, 3000);
		approve("ia2", "task1", "t3", "agree", "au1", 4000);

		// getByInstId gives only ia1's records, in creation order.
		assertEquals("startNode:null:start:au1:old,task1:t1:pending:null:old,task1:t2:pending:null:old", rows(bpmApproveRepository.getByInstId("ia1")));
		assertEquals(2, bpmApproveRepository.findByInstNodeId("ia1", "task1", "pending").size());
		assertEquals("task1:t2:pending:null:old", rows(List.of(bpmApproveRepository.getByTaskId("t2", "pending"))));
		// The handled list is sorted here by create time, so its own order is not relied on. It
		// holds au1's records across both instances, including the start record.
		assertEquals("startNode:null:start:au1:old,task1:t3:agree:au1:old", rows(handled("au1").stream()
				.sorted((x, y) -> x.getCreateTime().compareTo(y.getCreateTime())).collect(Collectors.toList())));

		// The first call closes both pending task1 records with agree by au2. The second finds
		// none pending, so its oppose and opinion "no" change nothing, and the opinions stay
		// "old".
		bpmApprove.updStatusByWait("ia1", "task1", "agree", "au2");
		bpmApprove.updStatusByWait("ia1", "task1", "oppose", "au3", "no");
		assertEquals("task1:t1:agree:au2:old,task1:t2:agree:au2:old", rows(bpmApproveRepository.findByInstNodeId("ia1", "task1", (String) null)));
		// Closing a record sets its complete time.
		assertNotNull(bpmApproveRepository.getByTaskId("t1", null).getCompleteTime());
		assertEquals(2, handled("au2").size());
		DefaultQueryFilter count = new DefaultQueryFilter();
		count.addFilterWithRealValue("AUDITOR_", "au2", "au2", QueryOP.EQUAL);
		// The count query agrees with the size of the handled list for the same filter.
		assertEquals(2, bpmApproveRepository.queryHandledCount(count));

		approve("ia1", "task2", "t4", "pending", null, 5000);
		// An empty auditor is stored as null, while the status and the opinion "no" are written.
		bpmApprove.updStatusByWait("ia1", "task2", "oppose", "", "no");
		assertEquals("task2:t4:oppose:null:no", rows(bpmApproveRepository.findByInstNodeId("ia1", "task2", (String) null)));

		// History is written before the delete. It then holds ia1's four records (start, t1, t2,
		// t4), and ia2 is left alone.
		bpmApprove.archiveHistory("ia1");
		bpmApprove.delByInstId("ia1");
		assertTrue(bpmApproveRepository.getByInstId("ia1").isEmpty());
		assertEquals(4, bpmApproveHisRepository.queryHistorys("ia1").size());
		assertEquals("task1:t1:agree:au2:old,task1:t2:agree:au2:old", rows(bpmApproveHisRepository.queryHistorys("ia1", "task1")));
		assertEquals(1, bpmApproveRepository.getByInstId("ia2").size());
	}
}
