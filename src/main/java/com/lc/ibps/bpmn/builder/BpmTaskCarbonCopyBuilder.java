/*
 * Sets each carbon-copy record's process instance status from the instance's current task rows:
 * ended when there are none, running otherwise. The task repository is fetched once per list and
 * shared by every record.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.FmProcInstStatus;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.List;

/**
 * 抄送数据构造器。
 */
public class BpmTaskCarbonCopyBuilder {
	/**
	 * 数据构造。
	 * 
	 * @param list
	 */
	public static void buildTrans(List<BpmTaskCarbonCopyPo> list) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// Fetched once so each record reuses the same repository.
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		for (BpmTaskCarbonCopyPo carbonCopy : list) {
			buildTrans(carbonCopy,bpmTaskRepository);
		}
	}
	
	private static void buildTrans(BpmTaskCarbonCopyPo carbonCopy,BpmTaskRepository bpmTaskRepository) {
		if (BeanUtils.isEmpty(carbonCopy)) {
			return;
		}
		
		String procInstId = carbonCopy.getProcInstId();
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(procInstId);
		//没有任务即流程已结束
		if (BeanUtils.isEmpty(tasks)) {
			carbonCopy.setProcInstStatus(FmProcInstStatus.STATUS_END.getKey());
			return;
		}
		// Any task row, whatever its state, counts as a running instance.
		carbonCopy.setProcInstStatus(FmProcInstStatus.STATUS_RUNNING.getKey());
		
	}

}
