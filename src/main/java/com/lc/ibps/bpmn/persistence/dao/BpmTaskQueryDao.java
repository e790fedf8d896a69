package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：待办任务 查询DAO接口。
 * 用户的待办：用户是任务的所属人，或是任务的候选人（直接，或通过其所在的组织参与者），
 * 或是任务转办、代理的受理人。groupMap 为用户所在的组织参与者：类型（如 org、role）到
 * 以逗号分隔的参与者ID。
 * </pre>
 */
public interface BpmTaskQueryDao extends IQueryDao<String, BpmTaskPo> {

	/**
	 * 用户的全部待办
	 */
	List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap);

	/**
	 * 用户的一页待办
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page);

	/**
	 * 用户的待办，按过滤器的条件、排序与分页
	 */
	List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter);

	/**
	 * 用户待办按流程定义、节点的统计
	 */
	List<PandingStatVO> queryPendingStat(Map<String, Object> params);
}
