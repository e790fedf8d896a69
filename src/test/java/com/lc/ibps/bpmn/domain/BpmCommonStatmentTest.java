/*
 * Tests BpmCommonStatment, a per-user store of reusable opinions keyed by action, user and text.
 * updataTimes creates a row or counts one more use. setDefault keeps one default per user and
 * action, and updateEnabled changes only the enabled flag. find() picks a row by exact text from
 * findByActionAndUserId.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

class BpmCommonStatmentTest extends BaseTest {

	@Resource
	private BpmCommonStatment bpmCommonStatment;
	@Resource
	private BpmCommonStatmentRepository bpmCommonStatmentRepository;

	/**
	 * Returns null when no row of that action and user has exactly this text.
	 */
	private BpmCommonStatmentPo find(String action, String user, String content) {
		return bpmCommonStatmentRepository.findByActionAndUserId(action, user).stream()
				.filter(p -> content.equals(p.getValue())).findFirst().orElse(null);
	}

	@Test
	void updataTimesCountsReuseOfTheSameOpinion() {
		// The same text, user and action twice counts 2. Changing any one of the three makes a new
		// row with a count of 1.
		bpmCommonStatment.updataTimes("同意", "u1", "agree");
		bpmCommonStatment.updataTimes("同意", "u1", "agree");
		bpmCommonStatment.updataTimes("不同意", "u1", "agree");
		bpmCommonStatment.updataTimes("同意", "u2", "agree");
		bpmCommonStatment.updataTimes("同意", "u1", "oppose");

		BpmCommonStatmentPo po = find("agree", "u1", "同意");
		assertEquals(2, po.getTimes());
		// A row created by updataTimes is not a default.
		assertEquals("N", po.getIsDefault());
		assertEquals(1, find("agree", "u1", "不同意").getTimes());
		assertEquals(1, find("agree", "u2", "同意").getTimes());
		assertEquals(1, find("oppose", "u1", "同意").getTimes());
	}

	@Test
	void setDefaultLeavesOneDefaultAndUpdateEnabledOnlyTheFlag() {
		bpmCommonStatment.updataTimes("a", "u1", "agree");
		bpmCommonStatment.updataTimes("b", "u1", "agree");
		bpmCommonStatment.updataTimes("c", "u1", "oppose");
		String a = find("agree", "u1", "a").getId();
		String b = find("agree", "u1", "b").getId();
		String c = find("oppose", "u1", "c").getId();

		// b replaces a as the agree default. c stays default because it is under the oppose
		// action, so the one-default rule holds per action.
		bpmCommonStatment.setDefault(c);
		bpmCommonStatment.setDefault(a);
		bpmCommonStatment.setDefault(b);
		List<BpmCommonStatmentPo> agree = bpmCommonStatmentRepository.findByActionAndUserId("agree", "u1");
		assertEquals(1, agree.stream().filter(p -> "Y".equals(p.getIsDefault())).count());
		assertEquals("Y", bpmCommonStatmentRepository.get(b).getIsDefault());
		assertEquals("Y", bpmCommonStatmentRepository.get(c).getIsDefault());

		// Only the enabled flag changes: value, default flag and count stay as they were.
		bpmCommonStatment.updateEnabled(b, "N");
		BpmCommonStatmentPo po = bpmCommonStatmentRepository.get(b);
		assertEquals("N", po.getIsEnabled());
		assertEquals("b", po.getValue());
		assertEquals("Y", po.getIsDefault());
		assertEquals(1, po.getTimes());
	}
}
