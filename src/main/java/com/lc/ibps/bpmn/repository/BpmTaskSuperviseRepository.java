package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[任务督办设置]获取实体
 * </pre>
 */
public interface BpmTaskSuperviseRepository extends IRepository<String, BpmTaskSupervisePo, BpmTaskSupervise> {

	/**
	 * 催办的督办设置
	 * @param reminderId 催办ID
	 * @return
	 */
	List<BpmTaskSupervisePo> findByReminderId(String reminderId);
}
