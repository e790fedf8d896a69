package com.lc.ibps.bpmn;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

/**
 * Rows the task tests start from: users and parties of the org service, the sample definition
 * deployed, tasks of it, and the current user.
 */
public final class TaskData {

	private TaskData() {
	}

	/**
	 * The sample definition (src/test/resources/bpmn/leave.bpmn) deployed with the settings JSON
	 * (null for none); the first match of the pattern {@code find} in the XML becomes
	 * {@code replace} when given.
	 */
	public static BpmDefinePo deploy(String setting, String find, String replace) {
		String xml;
		try (InputStream in = TaskData.class.getResourceAsStream("/bpmn/leave.bpmn")) {
			xml = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		BpmDefinePo po = new BpmDefinePo();
		po.setName("请假");
		po.setDefKey("leave");
		po.setBpmnXml(find == null ? xml : xml.replaceFirst(find, replace));
		po.setDefSetting(setting);
		AppUtil.getBean(BpmDefine.class).deploy(po);
		return po;
	}

	/**
	 * Users (id, name, id, name...) in the org service.
	 */
	public static void users(String... idNames) {
		for (int i = 0; i < idNames.length; i += 2) {
			jdbc().update("insert into org_user (id, account, name) values (?, ?, ?)", idNames[i], idNames[i], idNames[i + 1]);
		}
	}

	/**
	 * A party of the type with its member users.
	 */
	public static void party(String id, String name, String type, String... members) {
		jdbc().update("insert into org_party (id, name, party_type) values (?, ?, ?)", id, name, type);
		for (String member : members) {
			jdbc().update("insert into org_party_user (party_id, user_id) values (?, ?)", id, member);
		}
	}

	/**
	 * A task of the definition (null for none) on the node, in the instance, owned by the owner
	 * (null for none).
	 */
	public static BpmTaskPo task(BpmDefinePo def, String nodeId, String instId, String ownerId) {
		BpmTaskPo po = new BpmTaskPo();
		po.setId(UniqueIdUtil.getId());
		po.setTaskId(UniqueIdUtil.getId());
		po.setName("task1".equals(nodeId) ? "部门审批" : "总经理审批");
		po.setSubject("请假-" + instId);
		po.setNodeId(nodeId);
		po.setProcInstId(instId);
		if (def != null) {
			po.setProcDefId(def.getDefId());
			po.setProcDefKey(def.getDefKey());
			po.setProcDefName(def.getName());
		}
		po.setOwnerId(ownerId);
		po.setStatus("NORMAL");
		po.setAllowShfit("Y");
		po.setCreateTime(new Date());
		AppUtil.getBean(BpmTask.class).create(po);
		return po;
	}

	/**
	 * A user ("employee") or a party of the type as a task's executor.
	 */
	public static BpmIdentity identity(String id, String name, String type) {
		DefaultBpmIdentity identity = new DefaultBpmIdentity(id, name, "employee");
		if (!"employee".equals(type)) {
			identity.setType("party");
			identity.setGroupType(type);
		}
		return identity;
	}

	/**
	 * Sets the current user of the thread (null for none).
	 */
	public static void login(String userId) {
		ContextModelVo vo = null;
		if (userId != null) {
			vo = new ContextModelVo();
			vo.setUserId(userId);
		}
		ContextUtil.setContextVo(vo);
	}

	private static JdbcTemplate jdbc() {
		return AppUtil.getBean(JdbcTemplate.class);
	}
}
