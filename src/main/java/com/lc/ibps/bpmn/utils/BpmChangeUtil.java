/*
 * Checks whether a user may hand a task over to someone else, and flattens the running receivers
 * of task changes into plain maps. Both methods fetch their repositories from the application
 * context, so they need a running container.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务变更（转办、代理）工具。
 */
public class BpmChangeUtil {

	/**
	 * 校验用户能否转办任务：任务须存在且允许转办，用户须是任务的所属人或当前处理人
	 * （候选人，或转办、代理的受理人）。不能时抛出异常。
	 * @param data 任务变更
	 * @param userId 用户ID
	 */
	public static void isHaveShiftRights(BpmTaskChangePo data, String userId) {
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskPo task = bpmTaskRepository.get(data.getTaskId());
		if (BeanUtils.isEmpty(task)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		// Only the exact value "N" forbids handing over; null or any other value allows it.
		if ("N".equals(task.getAllowShfit())) {
			throw new BaseException(String.format("任务【%s】不允许转办", task.getName()));
		}
		// The owner check comes first, and a non-owner must be a candidate according to the
		// repository. userId must not be null, because equals is called on it.
		if (!userId.equals(task.getOwnerId()) && !bpmTaskRepository.isCandidate(task.getId(), userId)) {
			throw new BaseException(String.format("用户【%s】不是任务【%s】的处理人，不能转办", userId, task.getName()));
		}
	}

	/**
	 * 把任务变更中运行中的受理人放入 rs：每个受理人一项，id、name 为受理人，
	 * employee 为受理人类型，oid 为变更的所有人（转出人）。
	 * @param bpmTaskChangePoList 任务变更列表
	 * @param rs 结果
	 */
	public static void handleTaskChangeRecord(List<BpmTaskChangePo> bpmTaskChangePoList, List<Map<String, String>> rs) {
		if (BeanUtils.isEmpty(bpmTaskChangePoList)) {
			return;
		}
		BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository = AppUtil.getBean(BpmTaskChangeAssignRepository.class);
		for (BpmTaskChangePo bpmTaskChangePo : bpmTaskChangePoList) {
			List<BpmTaskChangeAssignPo> assigns = bpmTaskChangeAssignRepository.findByMainId(bpmTaskChangePo.getId());
			for (BpmTaskChangeAssignPo assign : assigns) {
				// Receivers whose status is not "running" are left out.
				if (!"running".equals(assign.getAssignStatus())) {
					continue;
				}
				Map<String, String> map = new HashMap<>();
				// The key "employee" holds the receiver's type, not a fixed flag, and "oid" holds
				// the owner of the change.
				map.put("employee", assign.getType());
				map.put("oid", bpmTaskChangePo.getOwnerId());
				map.put("id", assign.getExecutor());
				map.put("name", assign.getExecutorName());
				// Results are appended to the given list, so entries already in rs are kept.
				rs.add(map);
			}
		}
	}
}
