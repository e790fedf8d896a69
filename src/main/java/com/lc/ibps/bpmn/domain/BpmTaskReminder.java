/*
 * Stores the reminder settings of a process definition, replacing them wholesale on each save.
 * Both save overloads first delete every reminder of the definition and then insert the reminders
 * found, keeping only those that are BpmTaskReminderPo instances. The setting overload also takes
 * the global reminders and inserts everything in one batch, while the node-list overload inserts
 * one at a time and saves each reminder's attached supervise row. Deleting a reminder removes its
 * supervise rows first.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 映射表[Domain]Domain对象：任务催办设置映射表 映射表对象管理
 */
@Service
public class BpmTaskReminder extends AbstractDomain<String, BpmTaskReminderPo> {

	private static final long serialVersionUID = -9066794006766961926L;

	/**
	 * TaskReminder持久层[Default]对象
	 */
	@Resource
	@Lazy
	private BpmTaskReminderDao bpmTaskReminderDao;

	@Resource
	@Lazy
	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;

	@Resource
	@Lazy
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	
	/**
	 * Supervise rows belong to a reminder through reminderId; this domain saves and deletes them.
	 */
	@Resource
	@Lazy
	private BpmTaskSupervise bpmTaskSuperviseDomain;

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmTaskReminderPo> getPoClass() {
		return BpmTaskReminderPo.class;
	}

	@Override
	protected IDao<String, BpmTaskReminderPo> getInternalDao() {
		return bpmTaskReminderDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderPo> getInternalQueryDao() {
		return bpmTaskReminderQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	protected void deleteInternal(String id) {
		// Supervise rows of the reminder are removed before the reminder itself, so none is left
		// pointing at a deleted reminder id.
		bpmTaskSuperviseDomain.deleteByReminderId(id);
		super.deleteInternal(id);
	}

	public void save(String defId, BpmDefineSetting setting) {
		// 先删除当前流程定义的所有催办
		bpmTaskReminderDao.deleteByProcNodeId(defId, null);

		// Global reminders are collected before node reminders and all are inserted together; a
		// reminder that is not a BpmTaskReminderPo is skipped without notice.
		List<BpmTaskReminderPo> allReminders = new ArrayList<>();
		// 保存全局催办
		List<IReminderDef> globalReminders = setting.getGlobal().getReminders();
		if (BeanUtils.isNotEmpty(globalReminders)) {
			for (IReminderDef reminder : globalReminders) {
				if(reminder instanceof BpmTaskReminderPo) {
					allReminders.add((BpmTaskReminderPo)reminder);
				}
			}
		}
		// 保存节点催办
		List<BpmDefineNode> nodes = setting.getNodes();
		List<IReminderDef> reminders = null;
		for (BpmDefineNode node : nodes) {
			reminders = node.getReminders();
			if (BeanUtils.isEmpty(reminders)) {
				continue;
			}
			for (IReminderDef reminder : reminders) {
				if(reminder instanceof BpmTaskReminderPo) {
					allReminders.add((BpmTaskReminderPo)reminder);
				}
			}
		}
		
		if(BeanUtils.isNotEmpty(allReminders)) {
			// This overload does not save the supervise attached to a reminder, unlike the
			// node-list overload.
			this.createBatch(allReminders);
		}

	}

	public void save(String defId, List<BpmDefineNode> nodes) {
		bpmTaskReminderDao.deleteByProcNodeId(defId, null);// 先删除这个流程定义所有的各级定时器

		List<IReminderDef> reminders = null;

		for (BpmDefineNode node : nodes) {
			reminders = node.getReminders();

			if (BeanUtils.isEmpty(reminders))
				continue;

			for (IReminderDef reminder : reminders) {
				if(reminder instanceof BpmTaskReminderPo) {
					// The reminder is created before its supervise, so the id copied into the
					// supervise's reminderId is the one the reminder has once created.
					this.create((BpmTaskReminderPo)reminder);
					
					//保存督办
					BpmTaskSupervisePo bpmTaskSupervise = ((BpmTaskReminderPo)reminder).getSupervise();
					if (BeanUtils.isNotEmpty(bpmTaskSupervise)) {
						bpmTaskSupervise.setReminderId(reminder.getId());
						bpmTaskSuperviseDomain.saveCascade(bpmTaskSupervise);
					}
				}
			}

		}
	}

}
