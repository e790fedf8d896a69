/*
 * Domain service for task supervision settings. It offers a save that goes through the inherited
 * create-or-update path, and a delete of the settings that belong to one reminder. Everything else
 * is the inherited behaviour over its two DAOs.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务督办设置 领域模型
 * </pre>
 */
@Service
public class BpmTaskSupervise extends AbstractDomain<String, BpmTaskSupervisePo> {

	private static final long serialVersionUID = 1L;

	@Resource
	@Lazy
	private BpmTaskSuperviseDao bpmTaskSuperviseDao;
	@Resource
	@Lazy
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskSupervisePo> getPoClass() {
		return BpmTaskSupervisePo.class;
	}

	@Override
	protected IDao<String, BpmTaskSupervisePo> getInternalDao() {
		return bpmTaskSuperviseDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSupervisePo> getInternalQueryDao() {
		return bpmTaskSuperviseQueryDao;
	}

	/**
	 * 保存督办设置：没有主键的新建，否则更新
	 * @param po 督办设置
	 */
	public void saveCascade(BpmTaskSupervisePo po) {
		// Only the inherited save runs here. No related rows are touched, so any child data on the
		// po is not written by this call.
		save(po);
	}

	/**
	 * 删除催办的督办设置
	 * @param reminderId 催办ID
	 */
	public void deleteByReminderId(String reminderId) {
		// The reminder ID is the bare statement parameter. If no settings belong to that reminder,
		// no rows match.
		getInternalDao().deleteByKey("deleteByReminderId", reminderId);
	}
}
