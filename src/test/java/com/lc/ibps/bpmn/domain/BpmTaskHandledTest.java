/*
 * Tests that BpmTaskHandled keeps one handled row per instance and user, whichever task of the
 * instance triggers it. The row lists the instance's node ids and names and the current executors,
 * taking a running handover into account. A task id that matches no task writes nothing.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskHandledRepository;

class BpmTaskHandledTest extends BaseTest {

	@Resource
	private BpmTaskHandled bpmTaskHandled;
	@Resource
	private BpmTaskHandledRepository bpmTaskHandledRepository;
	@Resource
	private BpmTaskAssign bpmTaskAssign;
	@Resource
	private BpmTaskChange bpmTaskChange;
	@Resource
	private BpmTask bpmTask;

	private List<BpmTaskHandledPo> handledOf(String userId) {
		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue("EXECUTOR_ID_", userId, userId, QueryOP.EQUAL);
		return bpmTaskHandledRepository.query(filter);
	}

	@Test
	void oneRowPerInstanceAndUserNamedAfterTheInstanceTasks() {
		BpmTaskPo a = TestData.task(null, "task1", "ih1", null);
		// Two tasks in one instance, each with its own candidate.
		BpmTaskPo b = TestData.task(null, "task2", "ih1", null);
		bpmTaskAssign.addCandidate(a, Arrays.asList(TestData.identity("hu1", "张三", "employee")));
		bpmTaskAssign.addCandidate(b, Arrays.asList(TestData.identity("hu2", "李四", "employee")));
		// b handed over from hu2 to hu3
		BpmTaskChangePo change = new BpmTaskChangePo();
		change.setTaskId(b.getId());
		change.setOwnerId("hu2");
		change.setStatus("running");
		BpmTaskChangeAssignPo assign = new BpmTaskChangeAssignPo();
		assign.setType("employee");
		assign.setExecutor("hu3");
		assign.setExecutorName("王五");
		change.setBpmTaskChangeAssignPoList(Arrays.asList(assign));
		// A running handover from hu2 to hu3 should make hu3, not hu2, the executor listed for b.
		bpmTaskChange.saveCascade(change);

		bpmTaskHandled.createIfAbsent(a.getId(), "hu9");
		bpmTaskHandled.createIfAbsent(b.getId(), "hu9");
		bpmTaskHandled.createIfAbsent(a.getId(), "hu8");
		// Repeating for the same user and instance must not add a row, and an unknown task id must
		// add none.
		bpmTaskHandled.createIfAbsent("none", "hu9");

		List<BpmTaskHandledPo> list = handledOf("hu9");
		assertEquals(1, list.size());
		BpmTaskHandledPo handled = list.get(0);
		assertEquals("ih1 请假-ih1", handled.getProcInstId() + " " + handled.getProcInstSubject());
		// Node ids and names of both open tasks are joined with commas.
		assertEquals("running task1,task2 部门审批,总经理审批", handled.getProcInstStatus() + " " + handled.getNodeId() + " " + handled.getNodeName());
		// 张三 is a's candidate and 王五 replaces hu2 on b through the handover.
		assertEquals("张三,王五", handled.getExecutorNames());
		assertEquals(1, handledOf("hu8").size());

		bpmTask.delByInst(Arrays.asList("ih1"));
		handled = handledOf("hu9").get(0);
		// Once the instance's tasks are deleted, the row is expected to read "end" with "无" for
		// the node id and name.
		assertEquals("end 无 无", handled.getProcInstStatus() + " " + handled.getNodeId() + " " + handled.getNodeName());
	}
}
