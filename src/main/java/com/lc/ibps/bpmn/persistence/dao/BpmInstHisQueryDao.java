package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：历史流程实例查询DAO接口
 * </pre>
 */
public interface BpmInstHisQueryDao extends IQueryDao<String,BpmInstHisPo> {

	/**
	 * 已结束流程实例按流程定义统计实例数
	 *
	 * @param queryFilter 查询条件，及权限参数 isNeedRight、actRights
	 * @return 每个流程定义一条
	 */
	List<EndStatVO> queryEndStat(QueryFilter queryFilter);

	/**
	 * 已结束流程实例的办理时长（结束时间减创建时间）按流程定义统计
	 *
	 * @param defKey 流程定义Key，为空时不限
	 * @param startTime 创建时间起，为空时不限
	 * @param endTime 创建时间止，为空时不限
	 * @return 每个流程定义一条
	 */
	List<DurationStatVO> queryDurationStat(String defKey, String startTime, String endTime);

}
