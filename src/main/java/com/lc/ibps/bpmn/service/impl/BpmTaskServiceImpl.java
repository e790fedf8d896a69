/*
 * Resolves a task's participants: the task record is loaded through the repository, and its
 * participants come from the identity service, which yields the owner or, without one, the
 * assignees.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.api.service.BpmTaskService;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 待办任务服务。
 */
@Service
public class BpmTaskServiceImpl implements BpmTaskService {
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	@Lazy
	private BpmIdentityService bpmIdentityService;

	@Override
	public List<BpmIdentity> getTaskAssginer(String taskId) {
		// No task found gives an empty list, never null.
		BpmTaskPo task = bpmTaskRepository.getByRelateTask(taskId);
		if (BeanUtils.isEmpty(task)) {
			return new ArrayList<>();
		}
		return bpmIdentityService.getByBpmTask(task);
	}
}
