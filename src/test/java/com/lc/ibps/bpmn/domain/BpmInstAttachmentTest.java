/*
 * Tests how BpmInstAttachment saves attachments. createBatchs fills derived fields and defaults.
 * updateNoSeal makes the instance's unsealed attachments match the incoming list, keeps sealed
 * rows and rows already present, and writes the given note to the instance's extension row. byFile
 * reads the instance's rows back, keyed by file id.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstAttachmentRepository;

class BpmInstAttachmentTest extends BaseTest {

	@Resource
	private BpmInstAttachment bpmInstAttachment;
	@Resource
	private BpmInstAttachmentRepository repository;
	@Resource
	private BpmInstExtQueryDao bpmInstExtQueryDao;

	private Map<String, BpmInstAttachmentPo> byFile(String instId) {
		// Collectors.toMap throws IllegalStateException on a repeated attachmentId, so each test
		// gives every file of one instance its own id.
		return repository.findTreeData(instId).stream().collect(Collectors.toMap(BpmInstAttachmentPo::getAttachmentId, p -> p));
	}

	@Test
	void createBatchsTakesTheFileDataAndTheDefaults() {
		BpmInstPo inst = TestData.inst(TestData.def("def1", "leave"), "running", "u2", null);
		bpmInstAttachment.createBatchs(Arrays.asList(TestData.attachment(inst.getId(), "f1", "plan.pdf", null, null),
				TestData.attachment(inst.getId(), "f2", "seal.doc", "合同", "Y")));

		Map<String, BpmInstAttachmentPo> saved = byFile(inst.getId());
		BpmInstAttachmentPo plain = saved.get("f1");
		assertEquals("plan.pdf", plain.getAttachmentName());
		// The type is taken from the file name's extension: "plan.pdf" gives "pdf".
		assertEquals("pdf", plain.getAttachmentType());
		// createBy comes out as u1, even though the instance was created by u2.
		assertEquals("u1", plain.getCreateBy());
		assertNotNull(plain.getCreateTime());
		// A null seal flag is saved as "N", and primary defaults to "Y". The unsealed untyped row
		// gets the name 普通附件 and the sealed one gets 盖章附件.
		assertEquals("N", plain.getSeal());
		assertEquals("Y", plain.getPrimary());
		assertEquals("普通附件", plain.getTypeName());
		assertEquals("盖章附件", saved.get("f2").getTypeName());
	}

	@Test
	void updateNoSealReplacesTheUnsealedAttachmentsOnly() {
		BpmInstPo inst = TestData.inst(TestData.def("def1", "leave"), "running", "u2", null);
		bpmInstAttachment.createBatchs(Arrays.asList(TestData.attachment(inst.getId(), "keep", "a.pdf", null, "N"),
				TestData.attachment(inst.getId(), "drop", "b.pdf", null, "N"),
				TestData.attachment(inst.getId(), "sealed", "c.pdf", null, "Y")));
		String keptId = byFile(inst.getId()).get("keep").getId();

		List<BpmInstAttachmentPo> incoming = new ArrayList<>(Arrays.asList(TestData.attachment(inst.getId(), "keep", "a.pdf", null, "N"),
				TestData.attachment(inst.getId(), "new", "d.pdf", null, "N")));
		// "keep" matches a stored file and keeps its row id, "drop" is absent from the list and
		// goes, "new" is added, and the sealed row stays though it is not listed.
		bpmInstAttachment.updateNoSeal("补充材料", incoming);

		Map<String, BpmInstAttachmentPo> saved = byFile(inst.getId());
		assertEquals(Arrays.asList("keep", "new", "sealed"), saved.keySet().stream().sorted().collect(Collectors.toList()));
		assertEquals(keptId, saved.get("keep").getId());
		assertEquals("补充材料", bpmInstExtQueryDao.get(inst.getId()).getAttaUpdateNote());

		// Each call replaces the note, and "keep" is removed now that it is no longer sent.
		bpmInstAttachment.updateNoSeal("再次补充", new ArrayList<>(Arrays.asList(TestData.attachment(inst.getId(), "new", "d.pdf", null, "N"))));
		assertEquals(Arrays.asList("new", "sealed"), byFile(inst.getId()).keySet().stream().sorted().collect(Collectors.toList()));
		assertEquals("再次补充", bpmInstExtQueryDao.get(inst.getId()).getAttaUpdateNote());
	}
}
