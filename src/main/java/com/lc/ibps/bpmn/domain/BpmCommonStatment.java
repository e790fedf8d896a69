/*
 * Keeps each user's reusable approval comments per action. It counts how often each text is used,
 * creates an entry on first use, and flags one entry as default. updataTimes finds an entry
 * through getExistingOrNew, then either adds one to its count or creates it with a count of 1.
 * setDefault first clears the default flag on every entry with the same action and creator, then
 * flags the chosen entry. Reads run between the repository's setForUpdate and removeForUpdate
 * calls, and writes go through the AbstractDomain update and create methods.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * BpmCommonStatment 领域实现类
 */
@Service
public class BpmCommonStatment extends AbstractDomain<String, BpmCommonStatmentPo> {
	
	private static final long serialVersionUID = 7048025620041042168L;
	
	@Resource
	@Lazy
	private BpmCommonStatmentDao bpmCommonStatmentDao;
	@Resource
	@Lazy
	private BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao;
	@Resource
	@Lazy
	private BpmCommonStatmentRepository bpmCommonStatmentRepository;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmCommonStatmentPo> getPoClass() {
		return BpmCommonStatmentPo.class;
	}

	@Override
	protected IDao<String, BpmCommonStatmentPo> getInternalDao() {
		return bpmCommonStatmentDao;
	}

	@Override
	protected IQueryDao<String, BpmCommonStatmentPo> getInternalQueryDao() {
		return bpmCommonStatmentQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// BpmDefineExt returns the same cache name.
		return "ibps.bpm.def";
	}
	
	
	/**
	 * 更新审核意见的使用次数
	 * 
	 * @param content
	 * @param userId
	 * @param actionName
	 */
	public void updataTimes(String content, String userId, String actionName) {
		// getExistingOrNew never returns null: an empty id means no matching statement was found and a new
		// one is built.
		BpmCommonStatmentPo po = getExistingOrNew(content, userId, actionName);
		if (BeanUtils.isNotEmpty(po.getId())) {
			// For an existing entry the count grows by one, for example from 4 to 5.
			po.setTimes(po.getTimes() + 1);
			update(po);
		} else {
			po.setValue(content);
			po.setCreateBy(userId);
			po.setAction(actionName);
			// A new entry starts non-default with a count of 1; setDefault is what flags an entry
			// as default.
			po.setIsDefault("N");
			po.setTimes(1);
			create(po);
		}

	}
	
	private BpmCommonStatmentPo getExistingOrNew(String content, String userId, String actionName) {
		
		bpmCommonStatmentRepository.setForUpdate();
		// The query narrows only by action and user; the text match happens in memory on the next
		// line.
		List<BpmCommonStatmentPo> list = bpmCommonStatmentRepository.findByParams(null, null, actionName, userId);
		// content must not be null whenever the action and user have any entries. Entries with a
		// null value just fail to match.
		list.removeIf(statement -> !content.equals(statement.getValue()));
		bpmCommonStatmentRepository.removeForUpdate();
		
		if (BeanUtils.isNotEmpty(list)) {
			// If the same text is stored more than once, only the first entry returned gets
			// counted.
			return list.get(0);
		} else {
			return new BpmCommonStatmentPo();
		}
	}
	
	/**
	 * 取消其他默认意见
	 * 
	 * @param action
	 * @param userId
	 */
	public void cancelOtherDefault(String action, String userId) {
		
		bpmCommonStatmentRepository.setForUpdate();
		List<BpmCommonStatmentPo> list = bpmCommonStatmentRepository.findByActionAndUserId(action, userId);
		bpmCommonStatmentRepository.removeForUpdate();
		
		for (BpmCommonStatmentPo po : list) {
			po.setIsDefault("N");
			update(po);
		}
	}
	
	/**
	 * 设置默认意见
	 * @param id
	 */
	public void setDefault(String id) {
		
		bpmCommonStatmentRepository.setForUpdate();
		BpmCommonStatmentPo po = bpmCommonStatmentRepository.get(id);
		bpmCommonStatmentRepository.removeForUpdate();
		
		// Clearing uses the chosen entry's own action and creator, so defaults of other actions or
		// users are kept. The loop also clears the chosen entry, which is why the Y update must
		// come after it.
		cancelOtherDefault(po.getAction(), po.getCreateBy());
		po.setIsDefault("Y");
		update(po);
	}
	
	/**
	 * 更新可否使用状态
	 * 
	 * @param id
	 * @param enabled
	 */
	public void updateEnabled(String id, String enabled) {
		BpmCommonStatmentPo po = new BpmCommonStatmentPo();
		po.setId(id);
		po.setIsEnabled(enabled);
		// Only the id and isEnabled are filled in, and the statement keyed updateEnabled writes
		// them.
		update("updateEnabled", id, po);
	}


}
