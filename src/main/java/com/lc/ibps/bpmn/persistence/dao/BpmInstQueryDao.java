package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：流程实例查询DAO接口
 * </pre>
 */
public interface BpmInstQueryDao extends IQueryDao<String,BpmInstPo> {

	/**
	 * 流程实例对应的引擎流程实例ID，草稿（引擎ID为"0"）除外
	 *
	 * @param ids 流程实例ID列表
	 * @return 引擎流程实例ID列表
	 */
	List<String> findInstIdsByIds(List<String> ids);

	/**
	 * 运行中流程实例按流程定义统计实例数
	 *
	 * @param queryFilter 查询条件，及权限参数 isNeedRight、actRights
	 * @return 每个流程定义一条
	 */
	List<RunningStatVO> queryRunningStat(QueryFilter queryFilter);

	/**
	 * 用户最近7天（含今天）每天发起的流程数
	 *
	 * @param userId 用户ID
	 * @return 每天一条，键 statDay（日期）、total（数量）
	 */
	List<Map<String, Object>> findRequestIn7Days(String userId);

	/**
	 * 用户发起的流程最近7天（含今天）每天结束的数量
	 *
	 * @param userId 用户ID
	 * @return 每天一条，键 statDay（日期）、total（数量）
	 */
	List<Map<String, Object>> findCompletedIn7Days(String userId);

}
