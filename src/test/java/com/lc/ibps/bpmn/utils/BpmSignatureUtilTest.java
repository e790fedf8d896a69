/*
 * Integration tests showing that finishing a task produces an electronic signature row in
 * fw_signature. The tests find that row by the approval opinion text in its content. The first
 * test registers a handwriting attachment for leave-dept and checks the file, the signature type,
 * the attachment in the content and the digest length. The second edits the definition XML to drop
 * the approver keyword and the stampKeywordContent attribute before deploying it as a sign task.
 * It then checks that a signer is still signed, with the opinion keyword.
 */
package com.lc.ibps.bpmn.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmSignatureSetting;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;
import com.lc.ibps.bpmn.service.impl.BpmTaskActionServiceImpl;

class BpmSignatureUtilTest extends BaseTest {

	@Resource
	private BpmProcInstServiceImpl bpmProcInstService;
	@Resource
	private BpmTaskActionServiceImpl bpmTaskActionService;
	@Resource
	private BpmSignatureSetting bpmSignatureSetting;
	@Resource
	private BpmTaskRepository bpmTaskRepository;

	/**
	 * The process signs its approvals; task1's stamp keywords place the approver and the opinion.
	 */
	@Test
	void agreeSignsTheOpinionOnTheDocument() throws Exception {
		BpmSignatureSettingPo setting = new BpmSignatureSettingPo();
		// The setting id is the approver's user id, which ties the handwriting attachment hand-u1
		// to leave-dept. The content check below relies on that link.
		setting.setId("leave-dept");
		setting.setAttachmentId("hand-u1");
		bpmSignatureSetting.create(setting);
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploy(null), 2));
		IbpsTaskFinishCmd cmd = TestData.finishCmd(TestData.openTask(inst.getId()), "leave-dept", "agree");
		// Putting the instance id in the opinion makes the LIKE query match only this run's row.
		// queryForMap fails unless exactly one row matches.
		cmd.setApprovalOpinion("agreed for " + inst.getId());
		bpmTaskActionService.finishTask(cmd);

		Map<String, Object> signed = TestData.jdbc().queryForMap("select * from fw_signature where content like ?", "%agreed for " + inst.getId() + "%");
		assertEquals("doc1", signed.get("file_id"));
		assertEquals("dept", signed.get("signature_type"));
		assertTrue(signed.get("content").toString().contains("hand-u1"));
		// The digest is checked only by its length, not by its value.
		assertEquals(64, signed.get("digest").toString().length());
	}

	/**
	 * A signer of a sign task whose node keywords have no approver section, in a process without
	 * keyword content, still signs, with the opinion keyword.
	 */
	@Test
	void aSignerIsSignedWithoutAnApproverKeyword() throws Exception {
		BpmDefinePo def = TestData.define(null);
		// Both replace calls must match the XML text exactly; a replace that finds nothing leaves
		// the definition unchanged, and the test would no longer cover a missing approver. The
		// first removes the approver entry from the HTML-escaped JSON together with its trailing
		// comma, which keeps the rest valid.
		def.setBpmnXml(def.getBpmnXml().replace("&quot;approver&quot;:{&quot;stampKeyword&quot;:&quot;部门审批人&quot;,&quot;size&quot;:12},", "")
				.replace("<bpm:attribute name=\"stampKeywordContent\" value=\"approver,opinion\"/>", ""));
		IBpmProcInst inst = bpmProcInstService.startProcInst(TestData.startCmd(TestData.deploySign(def), 5));
		// findByInstUser picks u1's task in this instance; get(0) needs at least one.
		bpmTaskActionService.finishTask(TestData.finishCmd(bpmTaskRepository.findByInstUser(inst.getId(), "u1").get(0), "u1", "agree"));

		// No opinion is set here, so the matched text "agree by u1" is the one finishCmd supplies.
		assertTrue(TestData.jdbc().queryForObject("select content from fw_signature where content like ?", String.class, "%agree by u1%").contains("部门意见"));
	}
}
