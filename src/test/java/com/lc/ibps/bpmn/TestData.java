package com.lc.ibps.bpmn;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * The data the tests start from. The one sample definition, src/test/resources/bpmn/leave.bpmn
 * (key leave): start, task1, a gateway on days (more than 3 go to task2), task2, end; its people
 * are leave-starter, who starts it, leave-dept, the candidate of task1, leave-manager, of task2,
 * and leave-hr, who gets the carbon copies of task1. Instances of it are started and tasks
 * finished through the services; rows of the module's tables are put in through their domains.
 */
public final class TestData {

	public static final String STARTER = "leave-starter";

	/**
	 * Settings naming the nodes of the sample definition, for which a deploy keeps node settings.
	 */
	public static final String NODES = "{\"global\":{\"id\":\"leave\"},\"nodes\":[{\"id\":\"task1\",\"nodeType\":\"userTask\"},"
			+ "{\"id\":\"task2\",\"nodeType\":\"userTask\"},{\"id\":\"end\",\"nodeType\":\"end\"}]}";

	/**
	 * Shared by every test in the JVM and never reset, so the times from next() keep rising across
	 * tests.
	 */
	private static long seq;

	private TestData() {
	}

	public static JdbcTemplate jdbc() {
		return AppUtil.getBean(JdbcTemplate.class);
	}

	public static int count(String sql, Object... args) {
		return jdbc().queryForObject(sql, Integer.class, args);
	}

	/**
	 * A new time for each row made, one second after the last, so rows sort as they were made.
	 */
	private static Date next() {
		// seq is a long, so 1000 * seq is worked out as a long. The first row gets
		// 1_700_000_000_000 ms and the second gets 1_700_000_001_000.
		return new Date(1_700_000_000_000L + 1000 * seq++);
	}

	/**
	 * The sample definition with the settings JSON (null for none), not stored yet.
	 */
	public static BpmDefinePo define(String setting) {
		BpmDefinePo po = new BpmDefinePo();
		po.setName("请假");
		po.setDefKey("leave");
		po.setTestStatus("run");
		po.setBpmnXml(xml("leave"));
		po.setDefSetting(setting);
		return po;
	}

	/**
	 * The XML of src/test/resources/bpmn/{key}.bpmn.
	 */
	public static String xml(String key) {
		// A missing file gives a null stream, so this throws NullPointerException rather than the
		// IOException below.
		try (InputStream in = TestData.class.getResourceAsStream("/bpmn/" + key + ".bpmn")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Puts the people of the sample definition in the org tables and deploys it with the settings
	 * as a new version.
	 */
	public static BpmDefinePo deploy(String setting) {
		// Users go in by merge, so deploying more than once in a test does not clash on existing
		// ids.
		for (String user : new String[] { STARTER, "leave-dept", "leave-manager", "leave-hr" }) {
			users(user, "user " + user);
		}
		BpmDefinePo po = define(setting);
		AppUtil.getBean(BpmDefine.class).deploy(po);
		return po;
	}

	/**
	 * The definition of src/test/resources/bpmn/{key}.bpmn, deployed under its key.
	 */
	public static BpmDefinePo deployFile(String key) {
		// define sets the leave XML and key. Both are replaced here by the file's.
		BpmDefinePo po = define(null);
		po.setDefKey(key);
		po.setBpmnXml(xml(key));
		AppUtil.getBean(BpmDefine.class).deploy(po);
		return po;
	}

	/**
	 * The sample definition with task1 a sign task whose signers are u1 and u2 (the engine's count
	 * in the XML, 1, gives way to them), deployed.
	 */
	public static BpmDefinePo deploySign() {
		return deploySign(define(null));
	}

	/**
	 * The given sample definition (not stored yet) with task1 a sign task of u1 and u2, deployed.
	 */
	public static BpmDefinePo deploySign(BpmDefinePo po) {
		// leave-dept is not made here, since task1's candidates become u1 and u2.
		users(STARTER, "user " + STARTER, "leave-manager", "user leave-manager", "u1", "user u1", "u2", "user u2");
		// replace is literal text and replaceFirst takes a regex; neither pattern has special
		// characters. Only the first </userTask> gets the multi-instance element.
		po.setBpmnXml(po.getBpmnXml().replace("\"ids\":\"leave-dept\"", "\"ids\":\"u1,u2\"")
				.replaceFirst("</userTask>", "<multiInstanceLoopCharacteristics isSequential=\"false\">"
						+ "<loopCardinality>1</loopCardinality></multiInstanceLoopCharacteristics></userTask>"));
		AppUtil.getBean(BpmDefine.class).deploy(po);
		return po;
	}

	/**
	 * Users (id, name, id, name...) in the org service.
	 */
	public static void users(String... idNames) {
		// Entries are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// last id.
		for (int i = 0; i < idNames.length; i += 2) {
			// The id doubles as the account. Merging on id makes a repeated user an update, not a
			// duplicate.
			jdbc().update("merge into org_user (id, account, name) key (id) values (?, ?, ?)", idNames[i], idNames[i], idNames[i + 1]);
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
	 * A user ("employee") or a party of the type as a task's executor.
	 */
	public static BpmIdentity identity(String id, String name, String type) {
		// Every identity starts as an employee. Any other type turns it into a party, with that
		// type as its group type.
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
			vo.setFullname("user " + userId);
		}
		ContextUtil.setContextVo(vo);
	}

	/**
	 * A start by leave-starter with the form data of a leave of the given days: its document (sqwjid) and
	 * two attachments (fjxx).
	 */
	public static IbpsProcInstCmd startCmd(BpmDefinePo def, int days) {
		login(STARTER);
		// days goes both into the form data and, below, into the variable the gateway reads.
		String busData = "{\"title\":\"leave of " + days + " days\",\"days\":" + days + ",\"sqwjid\":\"doc1\",\"fjxx\":\"att1,att2\"}";
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setProcDefId(def.getDefId());
		// A fresh business key per start, so several starts in one test stay apart.
		cmd.setBusinessKey(UniqueIdUtil.getId());
		cmd.setCurUser(STARTER);
		cmd.setCurUserName("user " + STARTER);
		cmd.setBusData(busData);
		cmd.addVariable("days", days);
		DataObjectModel form = new DataObjectModel();
		form.setData(busData);
		cmd.getBoInstDataMap().put("leave", form);
		return cmd;
	}

	/**
	 * The one open task of the instance.
	 */
	public static BpmTaskPo openTask(String instId) {
		List<BpmTaskPo> tasks = AppUtil.getBean(BpmTaskRepository.class).findByInstId(instId);
		// Anything other than exactly one open task throws. With a sign task's two open tasks this
		// fails.
		if (tasks.size() != 1) {
			throw new IllegalStateException("open tasks of " + instId + ": " + tasks.size());
		}
		return tasks.get(0);
	}

	/**
	 * The action on the task by the user (who becomes the current user).
	 */
	public static IbpsTaskFinishCmd finishCmd(BpmTaskPo task, String userId, String action) {
		login(userId);
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setTaskId(task.getId());
		cmd.setInstId(task.getProcInstId());
		cmd.setActionName(action);
		cmd.setApprovalOpinion(action + " by " + userId);
		cmd.setCurUser(userId);
		cmd.setCurUserName("user " + userId);
		// The task itself travels with the command under the transit key bpmTask_.
		cmd.addTransitVars("bpmTask_", task);
		return cmd;
	}

	/**
	 * A definition only named, not stored: enough for instance rows.
	 */
	public static BpmDefinePo def(String defId, String defKey) {
		BpmDefinePo po = define(null);
		po.setDefId(defId);
		po.setDefKey(defKey);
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
		// Drafts get "0". nanoTime makes the made-up engine ids differ from one another.
		po.setBpmnInstId("draft".equals(status) ? "0" : "bpmn-" + System.nanoTime());
		// "0" stands for no parent instance.
		po.setParentInstId(parentId == null ? "0" : parentId);
		po.setIsFormmal("N");
		po.setCreateBy(createBy);
		po.setCreateTime(next());
		AppUtil.getBean(BpmInst.class).create(po);
		return po;
	}

	/**
	 * A task of the definition (null for none) on the node, in the instance, owned by the owner
	 * (null for none), stored through BpmTask.
	 */
	public static BpmTaskPo task(BpmDefinePo def, String nodeId, String instId, String ownerId) {
		BpmTaskPo po = new BpmTaskPo();
		po.setId(UniqueIdUtil.getId());
		po.setTaskId(UniqueIdUtil.getId());
		// Only task1 is named 部门审批. Every other node gets 总经理审批.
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
		// Real clock time, unlike the rising times from next().
		po.setCreateTime(new Date());
		AppUtil.getBean(BpmTask.class).create(po);
		return po;
	}

	/**
	 * An approval row for the task on the node of the instance, stored through BpmApprove, with a
	 * time from next().
	 */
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
	 * A file of the file service, made by u1, and an attachment of the instance naming it (not
	 * stored).
	 */
	public static BpmInstAttachmentPo attachment(String instId, String fileId, String fileName, String typeName, String seal) {
		// The text after the last dot: "合同一.pdf" gives "pdf". A name with no dot is taken whole,
		// since lastIndexOf gives -1.
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
		// Merge on id, so one file id can be named by several attachments.
		jdbc().update("merge into file_attachment (id, file_name, ext, creator, creator_name, create_time) key (id) values (?, ?, ?, 'u1', '用户一', ?)",
				fileId, fileName, ext, next());
		BpmInstAttachmentPo po = new BpmInstAttachmentPo();
		po.setInstId(instId);
		po.setAttachmentId(fileId);
		po.setAttachmentType(ext);
		po.setTypeName(typeName);
		po.setSeal(seal);
		// next() above has already advanced seq. If seq was 4, the file time uses 4 and sn becomes
		// 5. Past 32767 the short cast wraps.
		po.setSn((short) seq);
		return po;
	}

	/**
	 * Empties every table but the engine's own properties. The database starts empty and every
	 * other test rolls back, so after a test that commits (for other threads to see its rows) this
	 * removes just what it committed.
	 */
	public static void clean() {
		JdbcTemplate jdbc = jdbc();
		// Off so tables can be truncated in any order despite foreign keys. The finally turns it
		// back on even when a truncate fails.
		jdbc.execute("set referential_integrity false");
		try {
			for (String table : jdbc.queryForList("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = 'PUBLIC' and TABLE_NAME <> 'ACT_GE_PROPERTY'", String.class)) {
				// Quoted so the name is used exactly as INFORMATION_SCHEMA gives it.
				jdbc.execute("truncate table \"" + table + "\"");
			}
		} finally {
			jdbc.execute("set referential_integrity true");
		}
	}
}
