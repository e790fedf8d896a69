/*
 * Decides whether a user may act on a task directly, as an intervening manager, or not at all. The
 * boolean result tells which of the first two applies, and the third ends in an exception.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.Map;

/**
 * 任务办理的权限校验。
 */
public class BpmPermissionUtil {

	/**
	 * 校验用户能否对任务执行操作。
	 * <p>
	 * 任务的候选人可以办理；不是候选人时，对任务所属流程有任务管理权限的用户以干预方式办理；其余用户无权办理。
	 * </p>
	 *
	 * @param taskId 任务ID
	 * @param actionName 操作名称
	 * @param curUser 用户ID
	 * @return 是否干预办理
	 * @throws PermissionException 用户无权办理
	 */
	@SuppressWarnings("unchecked")
	public static boolean validatePermission(String taskId, String actionName, String curUser) {
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(task)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getCode(), StateEnum.ERROR_BPMN_NOT_FOUND_TASK.getText());
		}
		// Candidates act normally, so the result false means no intervention.
		if (bpmTaskRepository.isCandidate(taskId, curUser)) {
			return false;
		}
		BpmAuthRepository bpmAuthRepository = AppUtil.getBean(BpmAuthRepository.class);
		Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, "task", true, false);
		Map<String, Object> authRightMap = BeanUtils.isEmpty(actRightMap) ? null : (Map<String, Object>) actRightMap.get("authRightMap");
		// The rights map is keyed by process definition key; a user holding rights on the task's
		// key intervenes and gets true. Missing rights data falls through to the exception.
		if (BeanUtils.isNotEmpty(authRightMap) && authRightMap.containsKey(task.getProcDefKey())) {
			return true;
		}
		throw new PermissionException(StringUtil.build("没有权限对任务【", task.getSubject(), "】执行操作【", actionName, "】"));
	}
}
