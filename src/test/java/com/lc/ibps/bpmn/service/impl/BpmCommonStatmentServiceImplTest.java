/*
 * Finishes task1 of 2-day leaves as leave-dept with a given opinion, then checks how the common
 * statements of that user and action are counted and which one counts as the last.
 */
package com.lc.ibps.bpmn.service.impl;

import static com.lc.ibps.bpmn.TestData.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

class BpmCommonStatmentServiceImplTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmCommonStatmentRepository bpmCommonStatmentRepository;

	/**
	 * Starts a 2-day leave and agrees its task1 as leave-dept with the given opinion.
	 */
	private void agree(BpmDefinePo def, String opinion) throws Exception {
		String instId = bpmProcInstService.startProcInst(TestData.startCmd(def, 2)).getId();
		IbpsTaskFinishCmd cmd = TestData.finishCmd(TestData.openTask(instId), "leave-dept", "agree");
		cmd.setApprovalOpinion(opinion);
		bpmTaskActionService.finishTask(cmd);
	}

	@Test
	void finishingWithAnOpinionCountsItForTheUserAndAction() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		agree(def, "fine by me");
		agree(def, "fine by me");
		agree(def, "");

		// The same text given twice adds up to times 2 for leave-dept and agree.
		assertEquals(2, count("select times from bpm_common_statment where \"value\" = 'fine by me' and create_by = 'leave-dept' and action = 'agree'"));
		// An empty opinion leaves no statement.
		assertEquals(0, count("select count(*) from bpm_common_statment where create_by = 'leave-dept' and (\"value\" is null or \"value\" = '')"));
	}

	@Test
	void theLastStatementMadeIsTheLast() throws Exception {
		BpmDefinePo def = TestData.deploy(null);
		agree(def, "first");
		agree(def, "second");

		// With only the action given, the statement made last for agree is returned.
		assertEquals("second", bpmCommonStatmentRepository.getLastByParams(null, null, "agree").getValue());
	}
}
