/*
 * Tests that BpmTaskCarbonCopy writes one copy per receiver listed on the notify object and that
 * reading a copy updates only that copy. Each copy takes the instance's id, subject and form, the
 * finishing user from the command, and the node id and name. Copies are found by querying the
 * receiver column.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;
import com.lc.ibps.bpmn.repository.BpmTaskCarbonCopyRepository;

class BpmTaskCarbonCopyTest extends BaseTest {

	@Resource
	private BpmTaskCarbonCopy bpmTaskCarbonCopy;
	@Resource
	private BpmTaskCarbonCopyRepository bpmTaskCarbonCopyRepository;

	/**
	 * The same receiver id is passed as both values of the equality filter.
	 */
	private List<BpmTaskCarbonCopyPo> copiesOf(String receiverId) {
		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue("RECEIVER_ID_", receiverId, receiverId, QueryOP.EQUAL);
		return bpmTaskCarbonCopyRepository.query(filter);
	}

	private static BpmOperNotifyRecerPo receiver(String id) {
		BpmOperNotifyRecerPo po = new BpmOperNotifyRecerPo();
		po.setReceiverId(id);
		return po;
	}

	@Test
	void copiesGoToEachReceiverAndAreReadOneByOne() {
		BpmInstPo instance = new BpmInstPo();
		instance.setId("icc1");
		instance.setSubject("请假-张三");
		instance.setProcDefKey("leave");
		instance.setBizForm("leaveForm");
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setCurUser("cu1");
		cmd.setCurUserName("张三");
		BpmOperNotifyPo notify = new BpmOperNotifyPo();
		// The notify object has no receiver list yet, so this first call is expected to write
		// nothing; cu2 ends up with exactly one copy.
		bpmTaskCarbonCopy.carbonCopy(cmd, instance, notify, "task1", "部门审批");
		notify.setBpmOperNotifyRecerPoList(Arrays.asList(receiver("cu2"), receiver("cu3")));
		bpmTaskCarbonCopy.carbonCopy(cmd, instance, notify, "task1", "部门审批");

		List<BpmTaskCarbonCopyPo> copies = copiesOf("cu2");
		assertEquals(1, copies.size());
		BpmTaskCarbonCopyPo copy = copies.get(0);
		// The instance has no open task yet, so the copy records status "end".
		assertEquals("icc1 请假-张三 leaveForm cu1 张三 task1 部门审批 N end", String.join(" ", copy.getProcInstId(), copy.getProcInstSubject(),
				copy.getBizForm(), copy.getExecutorId(), copy.getExecutorName(), copy.getNodeId(), copy.getNodeName(), copy.getRead(), copy.getProcInstStatus()));

		// Opens a task in icc1 so the instance counts as running when the copy is read.
		TestData.task(null, "task2", "icc1", "cu9");
		bpmTaskCarbonCopy.read(copy.getId());
		copy = copiesOf("cu2").get(0);
		// After read, the copy is marked "Y" and its status is expected to show "running".
		assertEquals("Y running 请假-张三", copy.getRead() + " " + copy.getProcInstStatus() + " " + copy.getProcInstSubject());
		assertEquals("N", copiesOf("cu3").get(0).getRead());
		// The user who finished the task gets no copy of their own.
		assertTrue(copiesOf("cu1").isEmpty());
	}
}
