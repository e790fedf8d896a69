/*
 * Reads task reminder records to count how often a user or task was reminded and to find the
 * latest reminder. The two map-returning lookups key remind counts by user id or by process
 * instance id, and return null rather than an empty map when nothing matches.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程任务待办提醒记录服务相关接口实现<br/>
 * 
 */
@Repository
public class BpmTaskReminderRecRepositoryImpl extends AbstractRepository<String, BpmTaskReminderRecPo, BpmTaskReminderRec>
  implements BpmTaskReminderRecRepository {
  @Resource
  @Lazy
  private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;

  @Override
  public Class<BpmTaskReminderRecPo> getPoClass() {
    return BpmTaskReminderRecPo.class;
  }

  @Override
  protected IQueryDao<String, BpmTaskReminderRecPo> getQueryDao() {
    return bpmTaskReminderRecQueryDao;
  }

  @Override
  public String getInternalCacheName() {
    return "ibps.bpm.running";
  }

  @Override
  public int getAmountByUserTaskId(String taskId, String userId, int remindType) {
    return bpmTaskReminderRecQueryDao.getAmountByUserTaskId(taskId, userId, remindType);
  }

  @Override
  public Map<String, Integer> findAmountByUserTaskId(String taskId, List<String> userIds, int remindType) {
    Map<String, Integer> map = new HashMap<String, Integer>();
    // The same statement key is given for both the row query and the id query.
    List<BpmTaskReminderRecPo> list = this.findByKey("findAmountByUserTaskId", "findAmountByUserTaskId",
      b().a("taskId",taskId).a("userIds",userIds).a("remindType",remindType).p());
    if(BeanUtils.isNotEmpty(list)) {
      for (BpmTaskReminderRecPo po:list) {
        // A duplicate user id keeps the count from the last row read.
        map.put(po.getUserId(), po.getRemindTimes());
      }
    }
    // Callers must check for null: no rows gives null, not an empty map.
    return BeanUtils.isNotEmpty(map)?map:null;
  }

  @Override
  public Map<String, Integer> findRemindTimesByUserId(String userId, List<String> instIds) {
    Map<String, Integer> map = new HashMap<String, Integer>();
    List<BpmTaskReminderRecPo> list = this.findByKey("findRemindTimesByUserId", "findRemindTimesByUserId",
      b().a("userId",userId).a("instIds",instIds).p());
    if(BeanUtils.isNotEmpty(list)) {
      for (BpmTaskReminderRecPo po:list) {
        // Keyed by process instance id: rows for inst1 (2 times) and inst2 (5 times) give
        // {inst1=2, inst2=5}.
        map.put(po.getProcInstId(), po.getRemindTimes());
      }
    }
    return BeanUtils.isNotEmpty(map)?map:null;
  }

  @Override
  public int getAmountByTaskId(String taskId, Short remindType) {
    // Reuses the per-user DAO query with a null user id, so no user is passed to it.
    return bpmTaskReminderRecQueryDao.getAmountByUserTaskId(taskId, null, remindType);
  }

  @Override
  public BpmTaskReminderRecPo getLastReminderRec(String bpmTaskId, String userId) {
    List<BpmTaskReminderRecPo> list = this.findByKey("findLastReminderRec", "findIds4LastReminderRec",
      b().a("taskId",bpmTaskId).a("userId",userId).p());
    // Takes the first row of findLastReminderRec, so which record counts as last is set by that
    // statement's ordering; no rows gives null.
    return BeanUtils.isNotEmpty(list)?list.get(0):null;
  }

  @Override
  public List<BpmTaskReminderRecPo> findByTaskId(String taskId) {
    return this.findByKey("findByTaskId", "findIdsByTaskId",
      b().a("taskId",taskId).p());
  }
}
