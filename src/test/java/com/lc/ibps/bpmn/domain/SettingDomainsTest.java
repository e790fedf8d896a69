/*
 * Runs a create, update, read and delete cycle for three settings entities, BpmDefineExt,
 * BpmMessageErr and BpmSignatureSetting, each through its domain object and read back through its
 * repository.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;
import com.lc.ibps.bpmn.repository.BpmDefineExtRepository;
import com.lc.ibps.bpmn.repository.BpmMessageErrRepository;
import com.lc.ibps.bpmn.repository.BpmSignatureSettingRepository;

/**
 * Create, update, get and delete through the domains and repositories of the plain settings.
 */
class SettingDomainsTest extends BaseTest {

	@Resource
	private BpmDefineExt bpmDefineExt;
	@Resource
	private BpmDefineExtRepository bpmDefineExtRepository;
	@Resource
	private BpmMessageErr bpmMessageErr;
	@Resource
	private BpmMessageErrRepository bpmMessageErrRepository;
	@Resource
	private BpmSignatureSetting bpmSignatureSetting;
	@Resource
	private BpmSignatureSettingRepository bpmSignatureSettingRepository;

	@Test
	void defineExt() {
		BpmDefineExtPo po = new BpmDefineExtPo();
		po.setDefId("def1");
		po.setSysAlias("oa");
		// Later steps use po.getId(), so create is expected to fill in the id.
		bpmDefineExt.create(po);
		po.setSysAlias("hr");
		bpmDefineExt.update(po);
		assertEquals("hr", bpmDefineExtRepository.get(po.getId()).getSysAlias());
		bpmDefineExt.delete(po.getId());
		// After delete, get is expected to return null rather than throw.
		assertNull(bpmDefineExtRepository.get(po.getId()));
	}

	@Test
	void messageErr() {
		BpmMessageErrPo po = new BpmMessageErrPo();
		po.setType("message");
		po.setBaseMessage("{\"receiver\":\"u1\"}");
		po.setCreateTime(new Date());
		bpmMessageErr.create(po);
		po.setExceptionMessage("unknown receiver");
		// The update must keep the base message written at create time.
		bpmMessageErr.update(po);
		BpmMessageErrPo read = bpmMessageErrRepository.get(po.getId());
		assertEquals("{\"receiver\":\"u1\"}", read.getBaseMessage());
		assertEquals("unknown receiver", read.getExceptionMessage());
		// deleteByIds is called here with a single id.
		bpmMessageErr.deleteByIds(po.getId());
		assertNull(bpmMessageErrRepository.get(po.getId()));
	}

	@Test
	void signatureSettingIsKeyedByPerson() {
		BpmSignatureSettingPo po = new BpmSignatureSettingPo();
		// The id is the person's own key, set by the caller, and create is expected to keep it.
		po.setId("person1");
		po.setAttachmentId("att1");
		bpmSignatureSetting.create(po);
		po.setAttachmentId("att2");
		bpmSignatureSetting.update(po);
		assertEquals("att2", bpmSignatureSettingRepository.get("person1").getAttachmentId());
		bpmSignatureSetting.delete("person1");
		assertNull(bpmSignatureSettingRepository.get("person1"));
	}
}
