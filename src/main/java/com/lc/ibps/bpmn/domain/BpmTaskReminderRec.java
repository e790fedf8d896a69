/*
 * Domain service for task reminder records. Apart from the inherited base-class operations over
 * its two DAOs, it offers one housekeeping delete, with no arguments, for records that no longer
 * apply.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import java.util.HashMap;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务催办记录 领域模型
 * </pre>
 */
@Service
public class BpmTaskReminderRec extends AbstractDomain<String, BpmTaskReminderRecPo> {

	private static final long serialVersionUID = 1L;

	@Resource
	@Lazy
	private BpmTaskReminderRecDao bpmTaskReminderRecDao;
	@Resource
	@Lazy
	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskReminderRecPo> getPoClass() {
		return BpmTaskReminderRecPo.class;
	}

	@Override
	protected IDao<String, BpmTaskReminderRecPo> getInternalDao() {
		return bpmTaskReminderRecDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderRecPo> getInternalQueryDao() {
		return bpmTaskReminderRecQueryDao;
	}

	/**
	 * 删除已过期的催办记录：其任务已办理或已删除
	 */
	public void delExpired() {
		// An empty map is passed because no filter values are supplied. Which records count as
		// expired is decided inside the delExpired statement alone.
		getInternalDao().deleteByKey("delExpired", new HashMap<String, Object>());
	}
}
