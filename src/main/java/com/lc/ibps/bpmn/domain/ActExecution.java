package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 引擎的执行对象（ACT_RU_EXECUTION），在引擎之外直接删除或修改。
 * <p>
 * An execution is removed together with what hangs on it: its tasks and their identity links,
 * its variables, event subscriptions and jobs, and the executions below it (those whose parent
 * or super execution it is, so a called sub process goes too).
 * </p>
 */
@Service
public class ActExecution extends AbstractDomain<String, ActExecutionPo> {

	private static final long serialVersionUID = 1408733540120659271L;

	@Resource
	@Lazy
	private ActExecutionDao actExecutionDao;
	@Resource
	@Lazy
	private ActExecutionQueryDao actExecutionQueryDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<ActExecutionPo> getPoClass() {
		return ActExecutionPo.class;
	}

	@Override
	protected IDao<String, ActExecutionPo> getInternalDao() {
		return actExecutionDao;
	}

	@Override
	protected IQueryDao<String, ActExecutionPo> getInternalQueryDao() {
		return actExecutionQueryDao;
	}

	/**
	 * 删除流程实例的全部执行对象
	 *
	 * @param instList 引擎流程实例ID列表；也可以是流程实例ID，按其引擎流程实例ID删除
	 */
	public void delByInstList(List<String> instList) {
		if (BeanUtils.isEmpty(instList)) {
			return;
		}
		// An empty keep set means every execution below the instances is removed.
		remove(actExecutionQueryDao.findByKey("findByInstList", b().a("instList", instList).p()), Collections.emptySet());
	}

	/**
	 * 删除执行对象及其下级；是流程实例时删除整个流程实例
	 *
	 * @param id 执行对象ID、引擎流程实例ID或流程实例ID
	 */
	@Override
	public void delete(String id) {
		delByInstList(Collections.singletonList(id));
	}

	/**
	 * 驳回、撤回到目标节点时，删除流程实例的其他执行对象：根执行对象、已在目标节点上的和指定保留的除外
	 *
	 * @param instId 流程实例ID
	 * @param nodeId 目标节点ID
	 * @param notIncludeExecuteIds 保留的执行对象ID，逗号分隔
	 */
	public void delByInstIdExecNodeId(String instId, String nodeId, String notIncludeExecuteIds) {
		List<String> keep = Arrays.asList(StringUtil.split(notIncludeExecuteIds, ","));
		// Kept ids are excluded here and again while walking children, so a kept execution and
		// everything below it survive.
		List<ActExecutionPo> executions = actExecutionQueryDao.findByKey("findByInstNode",
				b().a("instId", instId).a("nodeId", nodeId).a("excludeIds", keep).p());
		remove(executions, keep);
	}

	/**
	 * Removes the executions, those below them except the kept ones, and their rows in the other
	 * runtime tables, children first by clearing the links between them.
	 */
	private void remove(List<ActExecutionPo> executions, Collection<String> keep) {
		// The set is insertion-ordered, and ids.add doubles as the visited check, so a child
		// reached twice is walked only once.
		Set<String> ids = new LinkedHashSet<>();
		for (ActExecutionPo execution : executions) {
			ids.add(execution.getId());
		}
		List<String> level = new ArrayList<>(ids);
		// Breadth-first walk with one query per level, ending when a level finds no new child.
		while (!level.isEmpty()) {
			List<String> next = new ArrayList<>();
			for (ActExecutionPo child : actExecutionQueryDao.findByKey("findByParentIds", b().a("ids", level).p())) {
				if (!keep.contains(child.getId()) && ids.add(child.getId())) {
					next.add(child.getId());
				}
			}
			level = next;
		}
		// Nothing matched, so none of the deletes run with an empty id list.
		if (ids.isEmpty()) {
			return;
		}
		Map<String, Object> params = b().a("ids", new ArrayList<>(ids)).p();
		// Rows that hang on the executions go first, identity links before their tasks. Then the
		// links between executions are cleared, so all of them go in one delete whatever their
		// order.
		actExecutionDao.deleteByKey("delIdentityLinksByExecs", params);
		actExecutionDao.deleteByKey("delTasksByExecs", params);
		actExecutionDao.deleteByKey("delVariablesByExecs", params);
		actExecutionDao.deleteByKey("delEventSubscrsByExecs", params);
		actExecutionDao.deleteByKey("delJobsByExecs", params);
		actExecutionDao.updateByKey("clearLinksByIds", params);
		actExecutionDao.deleteByKey("delByIds", params);
	}
}
