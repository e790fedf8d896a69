/*
 * Domain service for process notifications (copies). createInternal lets the base class store the
 * notification row first. It then walks the po's receiver list, gives each receiver a fresh unique
 * ID and the notification's ID, and saves it through the receiver DAO. Reads and other writes use
 * only the inherited base-class behaviour.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程通知（抄送） 领域模型：新建通知时一并保存其接收人
 * </pre>
 */
@Service
public class BpmOperNotify extends AbstractDomain<String, BpmOperNotifyPo> {

	private static final long serialVersionUID = 1L;

	@Resource
	@Lazy
	private BpmOperNotifyDao bpmOperNotifyDao;
	@Resource
	@Lazy
	private BpmOperNotifyQueryDao bpmOperNotifyQueryDao;
	@Resource
	@Lazy
	private BpmOperNotifyRecerDao bpmOperNotifyRecerDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmOperNotifyPo> getPoClass() {
		return BpmOperNotifyPo.class;
	}

	@Override
	protected IDao<String, BpmOperNotifyPo> getInternalDao() {
		return bpmOperNotifyDao;
	}

	@Override
	protected IQueryDao<String, BpmOperNotifyPo> getInternalQueryDao() {
		return bpmOperNotifyQueryDao;
	}

	@Override
	protected void createInternal(BpmOperNotifyPo po) {
		// The base class runs first because po.getId() is read afterwards to link the receivers,
		// so they carry whatever ID the notification holds once it is stored.
		super.createInternal(po);
		// A null or empty receiver list ends the method after the notification itself is saved, so
		// a notification without receivers is accepted.
		if (BeanUtils.isEmpty(po.getBpmOperNotifyRecerPoList())) {
			return;
		}
		for (BpmOperNotifyRecerPo recer : po.getBpmOperNotifyRecerPoList()) {
			// Any ID already set on a receiver is overwritten. For example, three receivers get
			// three new IDs, all with the same notifyId.
			recer.setId(UniqueIdUtil.getId());
			recer.setNotifyId(po.getId());
			bpmOperNotifyRecerDao.create(recer);
		}
	}
}
