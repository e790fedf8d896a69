/*
 * Builds the list of action buttons a process node may offer and orders them for display.
 * getButtons walks every task action handler definition and keeps those whose support type fits
 * the node type or is "all". It turns each kept definition into a Button and drops the revoke
 * button. getButtonMap indexes the full list by alias. handleSort reorders any button list by
 * alias, using a fixed order list for start, user-task and sign-task nodes.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Classname BpmButtonConfig
 * @Description 流程按钮配置
 *
 */
public class BpmButtonConfig {

	/***
	 * 根据节点类型获取按钮列表
	 *
	 * @param nodeType 节点类型
	 * @param isAlias  是否获取别名列表
	 * @param isAll    是否获取全部按钮
	 * @return
	 */
	public static List<Button> getButtons(NodeType nodeType, boolean isAlias, boolean isAll) {
		List<Button> buttonList = new ArrayList<>();
		// Handler definitions come from the Spring bean "taskActionHandlerConfig", looked up on
		// every call.
		TaskActionHandlerConfig config = (TaskActionHandlerConfig) AppUtil.getBean("taskActionHandlerConfig");
		List<? extends ITaskActionHandlerDefine> list = config.getAllActionHandlerDefList();
		ITaskActionHandlerDefine revokeDef = null;
		for (ITaskActionHandlerDefine def : list) {
			// If several handlers have the action type key "revoke", the last one in the list is
			// kept.
			if ("revoke".equals(def.getActionType().getKey())) {
				revokeDef = def;
			}
			// A start node takes only support type "start"; "both" covers user-task and sign-task
			// nodes but not start nodes.
			if (NodeType.START.equals(nodeType)) {
				if ("start".equals(def.getSupportType())) {
					// With isAll every matching handler is added; otherwise only those flagged
					// isDefaultInit.
					if (isAll || def.isDefaultInit()) {
						buttonList.add(getButtonByDef(def, isAlias));
					}
				}
			} else if (NodeType.USERTASK.equals(nodeType)) {
				if (def.getSupportType().equals("usertask") || def.getSupportType().equals("both")) {
					if (isAll || def.isDefaultInit()) {
						buttonList.add(getButtonByDef(def, isAlias));
					}
				}
			} else if (NodeType.SIGNTASK.equals(nodeType)) {
				if (BpmOperTypeEnum.REJECT.getKey().equals(def.getName()) || BpmOperTypeEnum.REJECT_TO_PREVIOUS.getKey().equals(def.getName()) || BpmOperTypeEnum.REJECT_TO_START.getKey().equals(def.getName())) {
					// continue also skips the "all" check below, so the three reject handlers
					// never appear on a sign-task node, whatever their support type.
					continue;
				} else {
					if (def.getSupportType().equals("signtask") || def.getSupportType().equals("both")) {
						if (isAll || def.isDefaultInit()) {
							buttonList.add(getButtonByDef(def, isAlias));
						}
					}
				}
			}
			// Support type "all" adds the button for every node type, including types not handled
			// above.
			if (def.getSupportType().equals("all")) {
				if (isAll || def.isDefaultInit()) {
					buttonList.add(getButtonByDef(def, isAlias));
				}
			}
		}
		// The revoke button is matched against a freshly built Button through equals, and
		// List.remove takes out only the first equal element.
		buttonList.remove(getButtonByDef(revokeDef, isAlias));
		return Collections.deepCopy(buttonList);
	}

	/***
	 * 根据ITaskActionHandlerDefine 获取Button 对象实例
	 * @param def
	 * @param isAlias
	 * @return
	 */
	private static Button getButtonByDef(ITaskActionHandlerDefine def, boolean isAlias) {
		// The label comes from the i18n message of the description and the alias is the handler's
		// name; the code is that message too, or null when isAlias is false.
		return new Button(I18nUtil.getMessage(def.getDescription()), def.getName(), isAlias ? I18nUtil.getMessage(def.getDescription()) : null, def.isSupportScript(), "N", "", "N");
	}

	/**
	 * @param nodeType
	 * @return
	 * @Method getButtons
	 * @Description
	 */
	public static List<Button> getButtons(NodeType nodeType) {
		// Aliases are not requested, and every supported handler is included, not only the default
		// ones.
		return getButtons(nodeType, false, true);
	}

	/**
	 * @param nodeType
	 * @return
	 * @Method getButtonMap
	 * @Description
	 */
	public static Map<String, Button> getButtonMap(NodeType nodeType) {
		Map<String, Button> map = new HashMap<>();
		List<Button> list = getButtons(nodeType);
		// If two buttons share an alias, the later one overwrites the earlier in the map.
		for (Button button : list) {
			// Keyed by alias, the handler's name, which isAlias leaves as it is.
			map.put(button.getAlias(), button);
		}
		return map;
	}

	/**
	 * Display order by alias for user-task buttons; handleSort puts aliases from this list first,
	 * in this order.
	 */
	public static List<String> taskButtonSortList = Arrays.asList("save", "agree", "oppose", "reject", "rejectToStart", "rejectToPrevious", "delegate", "endProcess", "lock", "unlock", "forceUnlock", "suspendProcess", "recoverProcess", "approvalHistory", "flowImage", "print", "uploadAtta", "informUpdateAtta", "sqwjDownload");

	/**
	 * 会签活动按钮
	 */
	public static List<String> signTaskButtonSortList = Arrays.asList("save", "agree", "oppose", "abandon", "lock", "unlock", "forceUnlock", "reject", "rejectToStart", "rejectToPrevious", "delegate", "addSign", "endProcess", "suspendProcess", "recoverProcess", "approvalHistory", "flowImage", "print", "uploadAtta", "informUpdateAtta", "sqwjDownload");

	/**
	 * 流程发起按钮列表
	 */
	public static List<String> startButtonSortList = Arrays.asList("startFlow", "saveDraft", "flowImage", "print");

	/**
	 * Groups buttons by alias, then emits the groups whose alias is in the node type's order list
	 * in that list's order, followed by the remaining groups. Other node types get the input list
	 * back unchanged. Example for a user task: aliases [print, custom, agree, save] come out as
	 * [save, agree, print, custom]. Buttons that share an alias stay together in their input
	 * order.
	 */
	public static List<Button> handleSort(List<Button> buttons, NodeType nodeType) {
		//对流程中心按钮进行排序功能
		if (!NodeType.USERTASK.equals(nodeType) && !NodeType.SIGNTASK.equals(nodeType) && !NodeType.START.equals(nodeType)) {
			return buttons;
		}
		List<Button> sortButtons = new ArrayList<>();
		List<String> tempKeys = new ArrayList<>();
		Map<String, List<Button>> tempButtons = new HashMap<>();
		Set<String> keySet = new HashSet<>();
		for (Button button : buttons) {
			// keySet and tempButtons are filled in the same pass, so every key in keySet has a
			// non-empty group.
			keySet.add(button.getAlias());
			List<Button> btns = tempButtons.getOrDefault(button.getAlias(), new ArrayList<>());
			btns.add(button);
			tempButtons.put(button.getAlias(), btns);
		}
		// Aliases missing from the order list are collected by iterating a HashSet, so their order
		// at the end follows hash iteration, not input order.
		if (NodeType.USERTASK.equals(nodeType)) {
			//普通活动
			for (String key : keySet) {
				if (!taskButtonSortList.contains(key)) {
					tempKeys.add(key);
				}
			}
			// Walking the order list rather than the buttons makes the result follow the list;
			// listed aliases with no button are skipped.
			for (String buttonKey : taskButtonSortList) {
				if (keySet.contains(buttonKey)) {
					List<Button> btns = tempButtons.get(buttonKey);
					sortButtons.addAll(btns);
				}
			}
			for (String key : tempKeys) {
				List<Button> btns = tempButtons.get(key);
				sortButtons.addAll(btns);
			}
		} else if (NodeType.SIGNTASK.equals(nodeType)) {
			//会签活动
			for (String key : keySet) {
				if (!signTaskButtonSortList.contains(key)) {
					tempKeys.add(key);
				}
			}
			for (String buttonKey : signTaskButtonSortList) {
				if (keySet.contains(buttonKey)) {
					List<Button> btns = tempButtons.get(buttonKey);
					sortButtons.addAll(btns);
				}
			}
			for (String key : tempKeys) {
				List<Button> btns = tempButtons.get(key);
				sortButtons.addAll(btns);
			}
		} else if (NodeType.START.equals(nodeType)) {
			//发起节点
			for (String key : keySet) {
				if (!startButtonSortList.contains(key)) {
					tempKeys.add(key);
				}
			}
			// A start node keeps startFlow, saveDraft, flowImage and print first; any other button
			// follows them.
			for (String buttonKey : startButtonSortList) {
				if (keySet.contains(buttonKey)) {
					List<Button> btns = tempButtons.get(buttonKey);
					sortButtons.addAll(btns);
				}
			}
			for (String key : tempKeys) {
				List<Button> btns = tempButtons.get(key);
				sortButtons.addAll(btns);
			}
		}
		// A new list is returned for the three sorted node types; the input list itself is not
		// reordered.
		return sortButtons;
	}
}
