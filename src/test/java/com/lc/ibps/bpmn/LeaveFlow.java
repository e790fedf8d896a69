package com.lc.ibps.bpmn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * The leave process of bpmn/leave-engine.bpmn (key leaveEngine) and its people: leave-starter
 * starts it, leave-dept handles task1, leave-manager task2 (more than 3 days), leave-hr gets the
 * carbon copies of task1.
 */
public final class LeaveFlow {

	public static final String STARTER = "leave-starter";

	private LeaveFlow() {
	}

	public static JdbcTemplate jdbc() {
		return AppUtil.getBean(JdbcTemplate.class);
	}

	public static int count(String sql, Object... args) {
		return jdbc().queryForObject(sql, Integer.class, args);
	}

	/**
	 * Puts the people in the org tables and deploys the definition as a new version.
	 */
	public static BpmDefinePo deploy() throws IOException {
		for (String user : new String[] { STARTER, "leave-dept", "leave-manager", "leave-hr" }) {
			jdbc().update("merge into org_user (id, account, name) key (id) values (?, ?, ?)", user, user, "user " + user);
		}
		BpmDefinePo def = new BpmDefinePo();
		def.setDefKey("leaveEngine");
		def.setName("请假");
		def.setTestStatus("run");
		def.setBpmnXml(StreamUtils.copyToString(new ClassPathResource("bpmn/leave-engine.bpmn").getInputStream(), StandardCharsets.UTF_8));
		AppUtil.getBean(BpmDefine.class).deploy(def);
		return def;
	}

	/**
	 * The current user of this thread.
	 */
	public static void as(String userId) {
		ContextModelVo vo = new ContextModelVo();
		vo.setUserId(userId);
		vo.setFullname("user " + userId);
		ContextUtil.setContextVo(vo);
	}

	/**
	 * A start by leave-starter with the form data of a leave of the given days: its document (sqwjid) and
	 * two attachments (fjxx).
	 */
	public static IbpsProcInstCmd startCmd(BpmDefinePo def, int days) {
		as(STARTER);
		String busData = "{\"title\":\"leave of " + days + " days\",\"days\":" + days + ",\"sqwjid\":\"doc1\",\"fjxx\":\"att1,att2\"}";
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setProcDefId(def.getDefId());
		cmd.setBusinessKey(UniqueIdUtil.getId());
		cmd.setCurUser(STARTER);
		cmd.setCurUserName("user " + STARTER);
		cmd.setBusData(busData);
		cmd.addVariable("days", days);
		DataObjectModel form = new DataObjectModel();
		form.setData(busData);
		cmd.getBoInstDataMap().put("leaveEngine", form);
		return cmd;
	}

	/**
	 * The one open task of the instance.
	 */
	public static BpmTaskPo task(String instId) {
		List<BpmTaskPo> tasks = AppUtil.getBean(BpmTaskRepository.class).findByInstId(instId);
		if (tasks.size() != 1) {
			throw new IllegalStateException("open tasks of " + instId + ": " + tasks.size());
		}
		return tasks.get(0);
	}

	/**
	 * The action on the task by the user (who becomes the current user).
	 */
	public static IbpsTaskFinishCmd finishCmd(BpmTaskPo task, String userId, String action) {
		as(userId);
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setTaskId(task.getId());
		cmd.setInstId(task.getProcInstId());
		cmd.setActionName(action);
		cmd.setApprovalOpinion(action + " by " + userId);
		cmd.setCurUser(userId);
		cmd.setCurUserName("user " + userId);
		cmd.addTransitVars("bpmTask_", task);
		return cmd;
	}
}
