package com.lc.ibps.bpmn;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

/**
 * The data the instance tests start from: the sample definition (src/test/resources/bpmn/leave.bpmn:
 * start, task1, a gateway on days, task2, end) deployed, instances and approvals put in through
 * their domains, users in the org service's table.
 */
public final class InstTestData {

	private static long seq;

	private InstTestData() {
	}

	/**
	 * A new time for each row made, one second after the last, so rows sort as they were made.
	 */
	public static Date next() {
		return new Date(1_700_000_000_000L + 1000 * seq++);
	}

	public static String leaveXml() {
		try (InputStream in = InstTestData.class.getResourceAsStream("/bpmn/leave.bpmn")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The sample definition, not stored yet, with the given test status and no settings.
	 */
	public static BpmDefinePo leave(String testStatus) {
		BpmDefinePo po = new BpmDefinePo();
		po.setName("请假");
		po.setDefKey("leave");
		po.setTestStatus(testStatus);
		po.setBpmnXml(leaveXml());
		return po;
	}

	/**
	 * A definition only named, not stored: enough for instance rows.
	 */
	public static BpmDefinePo def(String defId, String defKey) {
		BpmDefinePo po = leave("run");
		po.setDefId(defId);
		po.setDefKey(defKey);
		return po;
	}

	public static BpmDefinePo deployLeave(String testStatus) {
		BpmDefinePo po = leave(testStatus);
		AppUtil.getBean(BpmDefine.class).deploy(po);
		return po;
	}

	/**
	 * An instance of the definition started by the user, stored through BpmInst; drafts have no
	 * engine instance, the others a made-up engine id.
	 */
	public static BpmInstPo inst(BpmDefinePo def, String status, String createBy, String parentId) {
		BpmInstPo po = new BpmInstPo();
		po.setProcDefId(def.getDefId());
		po.setProcDefKey(def.getDefKey());
		po.setProcDefName(def.getName());
		po.setBpmnDefId(def.getBpmnDefId());
		po.setStatus(status);
		po.setSubject(def.getName() + "-" + createBy);
		po.setBpmnInstId("draft".equals(status) ? "0" : "bpmn-" + System.nanoTime());
		po.setParentInstId(parentId == null ? "0" : parentId);
		po.setIsFormmal("N");
		po.setCreateBy(createBy);
		po.setCreateTime(next());
		AppUtil.getBean(BpmInst.class).create(po);
		return po;
	}

	public static BpmApprovePo approve(BpmInstPo inst, String taskId, String nodeId, String status, String auditor) {
		BpmApprovePo po = new BpmApprovePo();
		po.setProcDefId(inst.getProcDefId());
		po.setProcInstId(inst.getId());
		po.setSupInstId("0");
		po.setTaskId(taskId);
		po.setTaskKey(nodeId);
		po.setStatus(status);
		po.setAuditor(auditor);
		po.setCreateTime(next());
		AppUtil.getBean(BpmApprove.class).create(po);
		return po;
	}

	/**
	 * A file of the file service, made by u1, and an attachment of the instance naming it.
	 */
	public static BpmInstAttachmentPo attachment(String instId, String fileId, String fileName, String typeName, String seal) {
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
		AppUtil.getBean(JdbcTemplate.class).update("merge into file_attachment (id, file_name, ext, creator, creator_name, create_time) key (id) values (?, ?, ?, 'u1', '用户一', ?)",
				fileId, fileName, ext, next());
		BpmInstAttachmentPo po = new BpmInstAttachmentPo();
		po.setInstId(instId);
		po.setAttachmentId(fileId);
		po.setAttachmentType(ext);
		po.setTypeName(typeName);
		po.setSeal(seal);
		po.setSn((short) seq);
		return po;
	}

	public static void user(String id, String name) {
		AppUtil.getBean(JdbcTemplate.class).update("insert into org_user (id, account, name) values (?, ?, ?)", id, id, name);
	}
}
