/*
 * Checks that FmAttachmentTreeBuilder turns the stored attachment rows of one instance into a
 * tree. build gives a flat list: group nodes first, then attachment nodes that point at their
 * group by parent id. buildMobile gives only the group nodes, with the attachments held as each
 * group's children. Both tests use the same fixture from attachments(). It writes the rows through
 * the domain object and reads them back with findTreeData, so grouping is checked on stored data.
 */
package com.lc.ibps.bpmn.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.domain.BpmInstAttachment;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.persistence.model.FmAttachmentTreeVo;
import com.lc.ibps.bpmn.repository.BpmInstAttachmentRepository;

class FmAttachmentTreeBuilderTest extends BaseTest {

	@Resource
	private BpmInstAttachment bpmInstAttachment;
	@Resource
	private BpmInstAttachmentRepository repository;

	/**
	 * The attachments of instance i1: two of type 合同, one of 发票, one without a type.
	 */
	private List<BpmInstAttachmentPo> attachments() {
		// The row of instance i2 is stored as well, and f5 never shows up in either tree, which
		// shows findTreeData returns only i1's rows.
		bpmInstAttachment.createBatchs(Arrays.asList(TestData.attachment("i1", "f1", "合同一.pdf", "合同", "N"),
				TestData.attachment("i1", "f2", "发票.png", "发票", "N"), TestData.attachment("i2", "f5", "other.pdf", "合同", "N"),
				TestData.attachment("i1", "f3", "合同二.pdf", "合同", "N")));
		// Rows not made by createBatchs may have no type.
		BpmInstAttachmentPo plain = TestData.attachment("i1", "f4", "说明.txt", null, "N");
		plain.setAttachmentName("说明.txt");
		bpmInstAttachment.create(plain);
		return repository.findTreeData("i1");
	}

	@Test
	void buildGroupsTheAttachmentsByType() {
		List<FmAttachmentTreeVo> tree = FmAttachmentTreeBuilder.build(attachments());
		List<String> names = tree.stream().map(FmAttachmentTreeVo::getName).collect(Collectors.toList());
		// The groups come first, in the order 发票, 合同, then 其他附件 for the untyped row. Attachment
		// names lose their extension, so "合同一.pdf" becomes "合同一".
		assertEquals(Arrays.asList("发票", "合同", "其他附件", "合同一", "发票", "合同二", "说明"), names);
		String contract = tree.get(1).getId();
		// Groups have parent "0". Each attachment's parent is the id of its group, and the untyped
		// one hangs under "-1", which is the id of the 其他附件 group.
		assertEquals(Arrays.asList("0", "0", "0", contract, tree.get(0).getId(), contract, "-1"),
				tree.stream().map(FmAttachmentTreeVo::getParentId).collect(Collectors.toList()));
		assertEquals("-1", tree.get(2).getId());
	}

	@Test
	void buildMobileHangsTheAttachmentsUnderTheirGroup() {
		List<FmAttachmentTreeVo> tree = FmAttachmentTreeBuilder.buildMobile(attachments());
		assertEquals(Arrays.asList("发票", "合同", "其他附件"), tree.stream().map(FmAttachmentTreeVo::getName).collect(Collectors.toList()));
		// The contract group's children keep the order f1, f3, even though f2 was stored between
		// them.
		assertEquals(Arrays.asList("f1", "f3"), tree.get(1).getChildrens().stream().map(BpmInstAttachmentPo::getAttachmentId).collect(Collectors.toList()));
		assertEquals("f4", tree.get(2).getChildrens().get(0).getAttachmentId());
	}
}
