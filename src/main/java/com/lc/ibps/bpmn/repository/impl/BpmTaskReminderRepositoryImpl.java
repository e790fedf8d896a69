/*
 * Loads task reminder settings by process definition and node, and supplies the data reminders
 * need: node lists ordered for display, start times taken from approval records, and the set of
 * user ids a task's reminder should reach. A single loaded setting gets its first supervise record
 * attached through getInternal. User resolution takes the task owner when one is set. Otherwise it
 * expands the task's assignees through the identity extract service and the party user service,
 * turning orgs, positions and roles into their member user ids.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmTaskService;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程任务事项待办提醒设置服务相关接口实现<br/>
 * 
 */
@Repository
public class BpmTaskReminderRepositoryImpl extends AbstractRepository<String, BpmTaskReminderPo, BpmTaskReminder> implements BpmTaskReminderRepository {
  @Resource
  @Lazy
  private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;
  @Resource
  @Lazy
  private BpmTaskService bpmTaskService;
  @Resource
  @Lazy
  private BpmIdentityExtractService bpmIdentityExtractService;
  @Resource
  @Lazy
  private BpmApproveRepository bpmApproveRepository;
  @Autowired
  @Lazy
  private IPartyUserService partyUserService;
  @Resource
  @Lazy
  private BpmTaskSuperviseRepository superviseRepository;

  @Override
  public Class<BpmTaskReminderPo> getPoClass() {
    return BpmTaskReminderPo.class;
  }

  @Override
  protected IQueryDao<String, BpmTaskReminderPo> getQueryDao() {
    return bpmTaskReminderQueryDao;
  }

  @Override
  public String getInternalCacheName() {
    return "ibps.bpm.running";
  }

  @Override
  public void getInternal(BpmTaskReminderPo p) {
    super.getInternal(p);
    if(BeanUtils.isNotEmpty(p)) {
      // Only the first supervise record found for the reminder is attached; any others are
      // ignored.
      List<BpmTaskSupervisePo> supervise = superviseRepository.findByReminderId(p.getId());
      if (BeanUtils.isNotEmpty(supervise)){
        p.setSupervise(supervise.get(0));
      }
    }
  }

  @Override
  public List<IBpmNodeDefine> wrapNodeForCurFirst(List<IBpmNodeDefine> bpmNodeDefs, String curNodeId) {
    // Null or empty input is returned as the same object rather than as a new list.
    if (bpmNodeDefs == null || bpmNodeDefs.size() == 0)
      return bpmNodeDefs;
    List<IBpmNodeDefine> nodes = new ArrayList<IBpmNodeDefine>();
    for (IBpmNodeDefine node : bpmNodeDefs) {
      // Only start and user-task nodes are kept; every other node type is dropped.
      if(!(NodeType.START.equals(node.getType())|| NodeType.USERTASK.equals(node.getType()))) {
        continue;
      }
      // The current node is inserted at index 0 and the others are appended in order. With [start
      // S, user task A, user task B] and curNodeId B, the result is [B, S, A]. curNodeId must be
      // non-null once any kept node is reached.
      if (curNodeId.equals(node.getNodeId()))
        nodes.add(0, node);
      else
        nodes.add(node);
    }

    return nodes;
  }

  @Override
  public List<BpmTaskReminderPo> findByDefIdAndNodeId(String procDefId, String nodeId) {
    return this.findByKey("findByDefIdAndNodeId", "findIdsByDefIdAndNodeId",
      b().a("procDefId", procDefId).a("nodeId", nodeId).p());
  }

  @Override
  public List<BpmTaskReminderPo> findByDefIdAndNodeNull(String procDefId) {
    return this.findByKey("findByDefIdAndNodeNull", "findIdsByDefIdAndNodeNull",
      b().a("procDefId", procDefId).p());
  }

  @Override
  public Map<String, List<BpmTaskReminderPo>> findByDefIds(List<String> defIds) {
    // Results are grouped by process definition id through toMap.
    return toMap(this.findByKey("findByDefIds", "findIdsByDefIds",
      b().a("defIds", defIds).p()));
  }

  /**
   * Groups settings by procDefId in list order; a null or empty list gives an empty map.
   */
  public Map<String, List<BpmTaskReminderPo>> toMap(List<BpmTaskReminderPo> list) {
    Map<String,List<BpmTaskReminderPo>> resultMap = Maps.newHashMap();
    if(BeanUtils.isEmpty(list)){
      return resultMap;
    }
    for (BpmTaskReminderPo po : list) {
      List<BpmTaskReminderPo> listTemp = resultMap.getOrDefault(po.getProcDefId(), new ArrayList<>());
      listTemp.add(po);
      resultMap.put(po.getProcDefId(), listTemp);
    }
    return resultMap;
  }

  @Override
  public Date getRelStartTime(String procInstId, String relNodeId, String relNodeEvent) {
    // Uses the last approval record of the instance node, in the order the repository returns
    // them.
    List<BpmApprovePo> approvals = bpmApproveRepository.getListByInstNodeId(procInstId, relNodeId);
    BpmApprovePo approval = getLastApproval(approvals);
    if (approval != null) {
      // Only the event "create" returns the creation time; any other value, null included, returns
      // the completion time.
      if ("create".equals(relNodeEvent))
        return approval.getCreateTime();
      else
        return approval.getCompleteTime();
    } else {
      return null;
    }
  }

  @Override
  public Date getGlobalStartTime(String procInstId) {
    // Reads approvals of the node with id startNode in the START status and takes the creation
    // time of the first one, or null when there is none.
    List<BpmApprovePo> list = bpmApproveRepository.findByInstNodeId(procInstId, "startNode", NodeStatus.START.getKey());
    BpmApprovePo startApprove = getStartApprove(list);
	return BeanUtils.isNotEmpty(startApprove) ? startApprove.getCreateTime() : null;
  }

  private BpmApprovePo getStartApprove(List<BpmApprovePo> approvals) {
    if (BeanUtils.isEmpty(approvals))
      return null;
    return approvals.get(0);
  }
  /**
   * 获取最后一个审批记录。
   */
  private BpmApprovePo getLastApproval(List<BpmApprovePo> approvals) {
    if (BeanUtils.isEmpty(approvals))
      return null;
    return approvals.get(approvals.size() - 1);
  }

  @Override
  public Set<String> findUserSetByTask(BpmTaskPo task) {
    Set<String> set = new HashSet<String>();

    String ownerId = task.getOwnerId();
    // When StringValidator.isZeroEmpty does not flag ownerId, the set holds only the owner and the
    // assignees are never read.
    if (!StringValidator.isZeroEmpty(ownerId)) {
      set.add(ownerId);
    } else {
      List<BpmIdentity> bpmIdentities = bpmTaskService.getTaskAssginer(task.getTaskId());
      // No assignees, or none extracted as users, returns the empty set.
      if (BeanUtils.isEmpty(bpmIdentities))
        return set;

      List<Map<String, String>> users = bpmIdentityExtractService.extractUser(bpmIdentities);
      if (BeanUtils.isEmpty(users))
        return set;
      List<User> tmpUsers = null;
      APIResult<List<DefaultPartyUserPo>> userResult = null;
      for (Map<String, String> user : users) {
        // Employees are added directly. Org and position entries are expanded with findByParty
        // using their id and type, and roles with findByRoleId. Entries of any other type are
        // skipped.
        if ("employee".equals(user.get("type"))) {
          set.add(user.get("id"));
        } else if ("org".equals(user.get("type")) || "position".equals(user.get("type"))) {
          userResult = partyUserService.findByParty(user.get("id"), user.get("type"));
          // A failed lookup throws with the result's state and cause, which ends resolution for
          // the whole task.
          if (userResult.isSuccess()) {
            tmpUsers = cast2User(userResult.getData());
          } else {
            throw new NotRequiredI18nException(userResult.getState(), userResult.getCause());
          }
          if (BeanUtils.isEmpty(tmpUsers))
            continue;
          // The set removes duplicates, so a user reached through both an org and a role is listed
          // once.
          for (User u : tmpUsers) {
            set.add(u.getUserId());
          }
        } else if ("role".equals(user.get("type"))) {
          userResult = partyUserService.findByRoleId(user.get("id"));
          if (userResult.isSuccess()) {
            tmpUsers = cast2User(userResult.getData());
          } else {
            throw new NotRequiredI18nException(userResult.getState(), userResult.getCause());
          }
          if (BeanUtils.isEmpty(tmpUsers))
            continue;
          for (User u : tmpUsers) {
            set.add(u.getUserId());
          }
        }
      }
    }
    return set;
  }

  @Override
  public List<BpmTaskReminderPo> findByDefId(String defId) {
    // Passes the raw defId as the statement parameter instead of a named-parameter map.
    return  this.findByKey("findByDefId", "findIdsByDefId", defId);
  }


  /**
   * Copies each DefaultPartyUserPo into a List<User>, which requires DefaultPartyUserPo to be a
   * User; null or empty input gives an immutable empty list.
   */
  private List<User> cast2User(List<DefaultPartyUserPo> users) {
    if(BeanUtils.isEmpty(users)){
      return Collections.emptyList();
    }
    List<User> res = new ArrayList<>();
    for (DefaultPartyUserPo user : users) {
      res.add(user);
    }
    return res;
  }
}
