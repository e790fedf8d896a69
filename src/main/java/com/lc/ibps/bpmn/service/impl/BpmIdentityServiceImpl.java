/*
 * Collects the participants of a task or process node into an insertion-ordered map keyed by
 * "type:id", so the first occurrence wins and the returned list keeps the order in which the
 * sources were read. Sources are a task's owner or, without one, its assignees; receivers of
 * running task changes; qualfieds of approval records; and the node's user-assign rules. Which
 * sources are read depends on the public method called. Every source goes through add, which turns
 * a raw id, name and type into a DefaultBpmIdentity. findByDefIdNodeIdData chooses its sources by
 * whether an instance id is given, then drops non-employee entries unless groups are requested.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.IUserPluginQueryHelper;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程参与者服务：参与者取自任务的所属人与候选人、任务变更的受理人、审批记录的可执行人，
 * 以及节点的人员设置（userAssign 插件的人员规则）。
 * 参与者按ID与类型去重，保持先后顺序。
 */
@Service
public class BpmIdentityServiceImpl implements BpmIdentityService {

	/**
	 * Type value that marks a user; any other type value is treated as a group of that type.
	 */
	private static final String EMPLOYEE = "employee";
	/**
	 * Type written onto every non-employee identity; the original type value moves to groupType.
	 */
	private static final String PARTY = "party";

	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	@Lazy
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	@Resource
	@Lazy
	private BpmTaskChangeRepository bpmTaskChangeRepository;
	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	@Lazy
	private BpmApproveHisRepository bpmApproveHisRepository;
	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;
	@Resource
	@Lazy
	private IUserPluginQueryHelper userPluginQueryHelper;

	@Override
	public List<BpmIdentity> getByBpmTask(BpmTaskPo task) {
		// The LinkedHashMap keeps first-seen order and drops later entries with the same type and
		// id.
		Map<String, BpmIdentity> identities = new LinkedHashMap<>();
		addTask(identities, task);
		return new ArrayList<>(identities.values());
	}

	@Override
	public List<BpmIdentity> getListByBpmTask(BpmTaskPo task) {
		Map<String, BpmIdentity> identities = new LinkedHashMap<>();
		addTask(identities, task);
		// Receivers of running task changes are appended after the task's own participants, always
		// as employees; a receiver already present as an employee is not added twice.
		for (Map<String, String> user : bpmTaskChangeRepository.findUserByTask(task.getId(), "running")) {
			add(identities, user.get("id"), user.get("name"), EMPLOYEE);
		}
		return new ArrayList<>(identities.values());
	}

	@Override
	public List<BpmIdentity> getHisByNode(String instId, String nodeId) {
		Map<String, BpmIdentity> identities = new LinkedHashMap<>();
		// Only history approval records of this node feed the list; no records give an empty list.
		addQualfieds(identities, bpmApproveHisRepository.queryHistorys(instId, nodeId));
		return new ArrayList<>(identities.values());
	}

	@Override
	public List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> vars, String defId, String instId, String nodeId, boolean includeGroup, boolean includeHistory) {
		// Delegates with a null current user.
		return findByDefIdNodeIdData(vars, null, defId, instId, nodeId, includeGroup, includeHistory);
	}

	@Override
	public List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> vars, String curUser, String defId, String instId, String nodeId, boolean includeGroup, boolean includeHistory) {
		Map<String, BpmIdentity> identities = new LinkedHashMap<>();
		// With an instance, participants come from the node's live tasks; without one, from the
		// node's user-assign rules evaluated against vars.
		if (StringUtil.isNotBlank(instId)) {
			for (BpmTaskPo task : bpmTaskRepository.findByInstAndNode(instId, nodeId)) {
				addTask(identities, task);
			}
			// Approval records are only a fallback when no live task yielded anyone, so they are
			// never mixed with task participants.
			if (identities.isEmpty() && includeHistory) {
				addQualfieds(identities, bpmApproveRepository.getListByInstNodeId(instId, nodeId));
			}
		} else {
			addRules(identities, vars, defId, nodeId);
		}
		List<BpmIdentity> list = new ArrayList<>();
		for (BpmIdentity identity : identities.values()) {
			// With includeGroup false only employee identities remain; group participants are
			// dropped, not expanded.
			if (includeGroup || EMPLOYEE.equals(identity.getType())) {
				list.add(identity);
			}
		}
		return list;
	}

	/**
	 * 任务的所属人，没有所属人时为其候选人。
	 */
	private void addTask(Map<String, BpmIdentity> identities, BpmTaskPo task) {
		// A missing task adds nothing.
		if (BeanUtils.isEmpty(task)) {
			return;
		}
		// An owner replaces the assignee list entirely, and the assignees are then not read; the
		// owner is added without a name.
		if (!StringValidator.isZeroEmpty(task.getOwnerId())) {
			add(identities, task.getOwnerId(), null, EMPLOYEE);
			return;
		}
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(task.getId());
		if (BeanUtils.isEmpty(assigns)) {
			return;
		}
		for (BpmTaskAssignPo assign : assigns) {
			// Each assignee keeps its own type, so group assignees become party identities.
			add(identities, assign.getExecutor(), assign.getExecutorName(), assign.getType());
		}
	}

	/**
	 * 节点人员设置算出的参与者：按 userAssign 插件的人员规则，由插件指定的人员计算插件计算；节点没有人员设置时没有。
	 */
	private void addRules(Map<String, BpmIdentity> identities, Map<String, Object> vars, String defId, String nodeId) {
		// A missing node, or one without a user-assign plugin context, adds nothing.
		IBpmNodeDefine node = bpmDefineReader.getNode(defId, nodeId);
		UserAssignPluginContext context = node == null ? null : (UserAssignPluginContext) node.getPluginContext(UserAssignPluginContext.class);
		if (context == null) {
			return;
		}
		UserAssignPluginDefine define = (UserAssignPluginDefine) context.getBpmPluginDefine();
		// The user-query plugin bean is looked up by the class the context names, and a null vars
		// is replaced by an empty map before the rules are evaluated; each returned map supplies
		// id, name and type.
		List<Map<String, String>> users = userPluginQueryHelper.queryUser(AppUtil.getBean(context.getUserQueryPluginClass()), define.getRuleList(),
				vars == null ? new HashMap<>() : vars);
		for (Map<String, String> user : users) {
			add(identities, user.get("id"), user.get("name"), user.get("type"));
		}
	}

	/**
	 * 审批记录的可执行人（qualfieds：id、name、type）。
	 */
	@SuppressWarnings("rawtypes")
	private void addQualfieds(Map<String, BpmIdentity> identities, List<BpmApprovePo> approves) {
		if (BeanUtils.isEmpty(approves)) {
			return;
		}
		for (BpmApprovePo approve : approves) {
			// Records without qualfieds are skipped.
			if (StringUtil.isBlank(approve.getQualfieds())) {
				continue;
			}
			// qualfieds is parsed as a JSON array of maps; each id is turned into a string, and a
			// missing type defaults to employee.
			List<Map> items = JacksonUtil.getDTOList(approve.getQualfieds(), Map.class);
			if (BeanUtils.isEmpty(items)) {
				continue;
			}
			for (Map item : items) {
				Object type = item.get("type");
				Object name = item.get("name");
				add(identities, String.valueOf(item.get("id")), name == null ? null : name.toString(), type == null ? EMPLOYEE : type.toString());
			}
		}
	}

	/**
	 * 加入一个参与者：类型为 employee 的是用户，其它类型的是该类型的组织参与者。
	 */
	private void add(Map<String, BpmIdentity> identities, String id, String name, String type) {
		// Blank ids are ignored.
		if (StringUtil.isBlank(id)) {
			return;
		}
		// The key includes the type, so one id under two types yields two identities: ("u1",
		// "employee") gives key "employee:u1", while ("u1", "org") gives "org:u1" as a party with
		// groupType org.
		String key = type + ":" + id;
		if (identities.containsKey(key)) {
			return;
		}
		// Every identity starts as an employee and is switched to party for any other type; a null
		// type also becomes a party, with a null group type.
		DefaultBpmIdentity identity = new DefaultBpmIdentity(id, name, EMPLOYEE);
		if (!EMPLOYEE.equals(type)) {
			identity.setType(PARTY);
			identity.setGroupType(type);
		}
		identities.put(key, identity);
	}
}
