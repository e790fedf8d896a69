/*
 * Reads workflow tasks (BpmTaskPo) through BpmTaskQueryDao by named statement keys, mostly as
 * findByKey/queryByKey pairs of a data statement and an id statement. Pending-task queries by
 * user, group or shift first write shared parameters into the caller's QueryFilter
 * (addParamsFilter or setVisible): fixed status values plus delegator and lock visibility flags
 * taken from configuration. pendingOptimizeEnabled then picks a default or an optimized count
 * statement. Loaded lists are reshaped in buildInternalList, and convertInfo attaches
 * authorization rights and identities. Redis is shared by the Fm transfer and by loadTaskLatest,
 * which stores latest-task ids keyed by lock user.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.builder.BpmTaskBuilder;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmTaskQueryUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程任务 仓库接口实现类
 * </pre>
 */
@Repository
public class BpmTaskRepositoryImpl extends AbstractRepository<String, BpmTaskPo, BpmTask> implements BpmTaskRepository {
	/**
	 * When true, count statements switch from the "...Default" key to the plain one, e.g.
	 * queryByUserCount runs "getCountByUser" instead of "getCountByUserDefault"; the Fm counts
	 * ignore it.
	 */
	@Value("${auto.sync.task.pending.open:false}")
	private boolean pendingOptimizeEnabled;
	/**
	 * Sent to the statements as the string "Y" or "N" under the parameter delegatorVisible.
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean delegatorVisible;
	/**
	 * Sent to the statements as "1" or "0" under the parameter lockVisible.
	 */
	@Value("${bpm.lock.visible:false}")
	private boolean lockVisible;
	/**
	 * 强制压缩json串（直接定制给fm用.）
	 *
	 * true，强制压缩。false，看字段的配置。
	 */
	@Value("${bpm.task.user.forced.extraction:true}")
	private boolean forcedExtraction;

	@Resource
	@Lazy
	private BpmTaskQueryDao bpmTaskQueryDao;
	@Resource
	@Lazy
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	@Resource
	@Lazy
	private BpmAuthRepository bpmAuthRepository;

	@Autowired
	@Lazy
	private IPartyEntityService partyEntityService;

	@Resource
	@Lazy
	private BpmIdentityService bpmIdentityService;

	/**
	 * Used for two things: passed into BpmTaskQueryUtil.transferForFm, and written by
	 * loadTaskLatest.
	 */
	@Resource
	@Lazy
	private RedisTemplate<String,Serializable> redisTemplate ;

	@Override
	public Class<BpmTaskPo> getPoClass() {
		return BpmTaskPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getQueryDao() {
		return bpmTaskQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void buildInternalList(List<BpmTaskPo> list) {
		// Null or empty lists return at once, so neither transfer routine ever sees an empty list.
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// forcedExtraction (default true) decides which transfer runs; only the Fm variant
		// receives the Redis template.
		if (this.forcedExtraction) {
			BpmTaskQueryUtil.transferForFm(list,redisTemplate);
		} else {
			BpmTaskQueryUtil.transfer(list);
		}
	}

	@Override
    public BpmTaskPo getByRelateTask(String relateTaskId) {
		// Only the id is fetched by "getIdByRelateTask"; the full task is then loaded through get
		// so it follows the repository's normal load path. No matching row gives null.
		BpmTaskPo po = bpmTaskQueryDao.getByKey("getIdByRelateTask", relateTaskId);
		if(BeanUtils.isEmpty(po)) return null;
		return get(po.getId());
    }

	@Override
	public List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap) {
		return bpmTaskQueryDao.findByUser(userId, groupMap);
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page) {
		return bpmTaskQueryDao.queryByUser(userId, groupMap, page);
	}

	@Override
    public Integer queryByUserCount(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		// Mutates the caller's filter, so parameters added here remain on it after the call.
		addParamsFilter(userId, groupMap, queryFilter);

        String  countSqlKey ="getCountByUserDefault";
        if(pendingOptimizeEnabled){
            countSqlKey = "getCountByUser";
        }
    	return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
    }

	@Override
    public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		addParamsFilter(userId, groupMap, queryFilter);
		// groupMap reaches the DAO twice: once inside the filter params and once as its own
		// argument.
		return bpmTaskQueryDao.queryByUser(userId, groupMap, queryFilter);
	}

	@Override
	public List<PandingStatVO> queryPendingStat(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		addParamsFilter(userId, groupMap, queryFilter);

		// Only the params map is handed over; paging or sorting held elsewhere in the filter is
		// not passed to this statement.
		return bpmTaskQueryDao.queryPendingStat(queryFilter.getParams());
	}

	/**
	 * 往查询参数中增加通用参数<br/>
	 * groupMap、assignee、tcStatus、tccStatus、typeUser、delegatorVisible、lockVisible
	 */
	private void addParamsFilter(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		// The status values are fixed: tcStatus "running", tccStatus "cancel" and typeUser
		// "employee", so every user or group query filters on the same values.
		queryFilter.addParamsFilter("groupMap", groupMap);
		queryFilter.addParamsFilter("assignee", userId);
		queryFilter.addParamsFilter("tcStatus", "running");
		queryFilter.addParamsFilter("tccStatus", "cancel");
		queryFilter.addParamsFilter("typeUser", "employee");

		// The boolean flags become strings because the statements compare them as text: "Y"/"N"
		// and "1"/"0".
		if (delegatorVisible) {
			queryFilter.addParamsFilter("delegatorVisible", "Y");
		} else {
			queryFilter.addParamsFilter("delegatorVisible", "N");
		}
		if (lockVisible) {
			queryFilter.addParamsFilter("lockVisible", "1");
		} else {
			queryFilter.addParamsFilter("lockVisible", "0");
		}
	}

	@Override
    public List<BpmTaskPo> findByInstAndNode(String instId, String nodeId) {
		// b().a(...).p() builds the parameter map; findByKey receives a data statement key and an
		// id statement key.
		Map<String, Object> params = b().a("instId", instId).a("nodeId", nodeId).p();
		return this.findByKey("getByInstAndNode", "getIdByInstAndNode", params);
	}

	@Override
    public List<BpmTaskPo> findByInstUser(String instId, String userId) {
		Map<String, Object> params = b().a("instId", instId).a("assigneeId", userId).a("typeUser", "employee").p();
		return this.findByKey("getByInstUser", "getIdByInstUser", params);
	}

	@Override
    public List<BpmIdentity> findIdentitysByTask(String taskId) {
		// Returns null, not an empty list, when the task has no assignments, so callers must check
		// for null.
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(taskId);
		if(BeanUtils.isEmpty(assigns)) return null;
		List<BpmIdentity> identityList = new ArrayList<>();

		for (BpmTaskAssignPo assign : assigns) {
			BpmIdentity identity = new DefaultBpmIdentity();
			identity.setId(assign.getExecutor());
			identity.setType("employee");
			// Any assignment type other than "employee" becomes a "party" identity whose group
			// type keeps the original value; e.g. type "org" gives type "party" with groupType
			// "org". A null type also takes this branch.
			if ( !"employee".equals(assign.getType()) ) {
				identity.setType("party");
				identity.setGroupType(assign.getType());
			}
			identityList.add(identity);
		}
		return identityList;
	}

	@Override
    public List<BpmTaskPo> findByInstUserGroup(String bpmnInstId, String userId, List<BpmIdentity> groupList) {
		Map<String, Object> params = b().a("bpmnInstId", bpmnInstId).a("userId", userId).a("groupList", groupList).p();
		// typeUser is added after the map is built; the effect is the same as a further a(...)
		// call.
		params.put("typeUser", "employee");
		return this.findByKey("getByInstUserGroup", "getIdByInstUserGroup", params);
	}

	@Override
    public List<BpmTaskPo> findChildsByTask(String taskId) {
		// Collects all descendants depth-first, each task before its own children, and leaves out
		// the starting task; e.g. children B (with child D) and C of the start give [B, D, C].
		List<BpmTaskPo> list = this.findByParent(taskId);
		List<BpmTaskPo> rtnList = new ArrayList<>();
		for (BpmTaskPo task : list) {
			this.getByParent(task, rtnList);
		}
		return rtnList;
	}

	/**
	 * 递归
	 */
	private void getByParent(BpmTaskPo task, List<BpmTaskPo> rtnList) {
		// Adding before recursing is what produces the parent-before-children order.
		rtnList.add(task);
		List<BpmTaskPo> list = this.findByParent(task.getId());
		if ( BeanUtils.isEmpty(list) ) {
			return;
		}
		for (BpmTaskPo tmp : list) {
			this.getByParent(tmp, rtnList);
		}
	}

	@Override
    public List<BpmTaskPo> findByParent(String parentId) {
		return this.findByKey("getByParent", "getIdByParent", parentId);
	}

	@SuppressWarnings("unchecked")
	@Override
    public List<BpmTaskPo> query(QueryFilter queryFilter, String curUser, boolean isSuper) {
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		// Super users skip the rights lookup. hasRightMap then stays false, so convertInfo gives
		// them the shared default right.
		if(!isSuper){
			isNeedRight = "yes";
			// The returned map holds "authIds", a string of authorized ids, and "authRightMap",
			// the rights keyed by process definition key.
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, "task", true, false);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				// The actRights filter is added only when there are ids; with none, the statement
				// receives no actRights parameter.
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		List<BpmTaskPo> list = this.query(queryFilter);
		// True only for a non-super user whose rights lookup returned a map.
		Boolean hasRightMap = StringUtil.isNotEmpty(isNeedRight) && authorizeRightMap != null;
		// isActRight is always true here, so every returned task gets an authorization right set,
		// possibly null.
		convertInfo(list, true, hasRightMap, authorizeRightMap);
		return list;
	}

	@Override
    public List<BpmTaskPo> convertInfo(List<BpmTaskPo> list, Boolean isActRight, Boolean hasRightMap, Map<String, AuthorizeRightVo> authorizeRightMap) {
		// A null list is returned unchanged; an empty list passes through the loop untouched.
		if (list == null) {
			return list;
		}
		AuthorizeRightVo authorizeRight = null;
		// One default right object, set to "Y" for "task", is created once and the same instance
		// is given to every task in the list.
		if (!hasRightMap && isActRight) {
			authorizeRight = new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", "task");
		}
		for (BpmTaskPo bpmTask : list) {
			// 增加权限标识
			if (isActRight) {
				if (hasRightMap) {
					// With a rights map, each task's right is looked up by its procDefKey; a key
					// missing from the map leaves that task's right null.
					authorizeRight = authorizeRightMap.get(bpmTask.getProcDefKey());
				}
				bpmTask.setAuthorizeRight(authorizeRight);
			}
			// Identities are resolved one task at a time, so a list of n tasks makes n service
			// calls.
			List<BpmIdentity> identityList = this.bpmIdentityService.getByBpmTask(bpmTask);
			bpmTask.setIdentityList(identityList);
		}
		return list;
	}

	@Override
	public List<BpmTaskPo> findReminderTask() {
		// No parameters are passed; the reminder statements choose the tasks themselves.
		return this.findByKey("findReminderTask", "findIds4ReminderTask", null);
	}

	@Override
	public List<BpmTaskPo> findFwReminderTask() {
		return this.findByKey("findFwReminderTask", "findIds4FwReminderTask", null);
	}

	@Override
	public List<BpmTaskPo> findByInst(List<String> instIds) {
		return this.findByKey("getByInst", "getIdByInst", b().a("instIds", instIds).p());
	}

	@Override
	public BpmTaskPo getTaskId(String taskId) {
		// Unlike convertInfo, which calls getByBpmTask, this uses getListByBpmTask to fill the
		// identity list.
		BpmTaskPo bpmTask = get(taskId);
		if(bpmTask != null){
			List<BpmIdentity> identityList = this.bpmIdentityService.getListByBpmTask(bpmTask);
			bpmTask.setIdentityList(identityList);
		}
		return bpmTask;
	}

	@Override
	public List<BpmTaskPo> findByInstId(String instId) {
		return this.findByKey("findByInstId", "findIdsByInstId", instId);
	}

	@Override
	public boolean isCandidate(String taskId, String userId) {
		List<BpmTaskPo> list = new ArrayList<>();
		// The single task is wrapped in a list because buildTrans and the translation result work
		// on lists of tasks.
		list.add(get(taskId));
		// A task that no longer exists has no candidate.
		if (BeanUtils.isEmpty(list.get(0))) {
			return false;
		}
		// The translation request is built for the current context user, while the check below
		// uses the userId argument.
		PartyEntityTransVo trans = BpmTaskBuilder.buildTrans(list, ContextUtil.getCurrentUserId());
		APIResult<PartyEntityTransResultVo> result = partyEntityService.trans(trans);
		// A failed translation call raises NotRequiredI18nException carrying the remote state and
		// cause instead of returning false.
		if (result.isFailed()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}

		PartyEntityTransResultVo resultVo = result.getData();
		// Returns the executor check for the first task that has a translation result; with no
		// result the method returns false.
		for (BpmTaskPo po : list) {
			PartyEntityTransResultVo.TransResultVo vo = resultVo.getTransResultVo(po.getId());
			if (null != vo) {
				return vo.validateExecutor(userId);
			}
		}
		return false;
	}

	@Override
	public String isLock(String taskId) {
		BpmTaskPo po = get(taskId);
		// Returns "" when the task is missing or its lock user counts as zero or empty under
		// StringValidator.isZeroEmpty; otherwise the lock holder's id.
		return (BeanUtils.isEmpty(po) || StringValidator.isZeroEmpty(po.getLockUser())) ? "" : po.getLockUser();
	}

	@Override
	public String isLockByUserId(String taskId, String userId) {
		BpmTaskPo po = get(taskId);
		String result = "";
		// Reports the lock holder only when it is someone other than userId; e.g. a task locked by
		// u2 gives "u2" for u1 and "" for u2.
		if (BeanUtils.isNotEmpty(po) && !StringValidator.isZeroEmpty(po.getLockUser()) && !po.getLockUser().equals(userId)) {
			result = po.getLockUser();
		}
		return result;
	}

    @Override
    public List<BpmTaskPo> findByDefId(List<String> defIds) {
    	Map<String,Object> params = b().a("defIds", defIds).p();
        // The same statement key serves as both the data key and the id key.
        return findByKey("findIdsByDefId", "findIdsByDefId", params);
    }

	/**
	 * Like addParamsFilter but without groupMap, assignee or typeUser; the caller's filter must
	 * supply any user or group parameters itself.
	 */
	private void setVisible(QueryFilter queryFilter){
		Map<String, Object> params = b()
				.a("tcStatus", "running")
				.a("tccStatus", "cancel")
				.p();

		if (delegatorVisible) {
			queryFilter.addParamsFilter("delegatorVisible", "Y");
		} else {
			queryFilter.addParamsFilter("delegatorVisible", "N");
		}
		if (lockVisible) {
			queryFilter.addParamsFilter("lockVisible", "1");
		} else {
			queryFilter.addParamsFilter("lockVisible", "0");
		}
		queryFilter.addParamsFilter(params);
	}

	@Override
    public List<BpmTaskPo> queryByUser(QueryFilter queryFilter) {
		setVisible(queryFilter);
        String  countSqlKey ="queryCountByUserDefault";
        if(pendingOptimizeEnabled){
            countSqlKey = "queryCountByUser";
        }
        // The chosen count statement is put into the filter params rather than run here, so the
        // paged query can read it from there.
        queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return this.queryByKey("queryByUser", "queryByUser", queryFilter);
	}

	@Override
    public Integer queryByUserCount(QueryFilter queryFilter) {
		setVisible(queryFilter);
        String  countSqlKey ="queryCountByUserDefault";
        if(pendingOptimizeEnabled){
            countSqlKey = "queryCountByUser";
        }
		// The count statement is executed directly with the params already prepared by setVisible.
		return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
	}

	@Override
	public List<BpmTaskPo> queryByUserForFm(QueryFilter queryFilter) {
		setVisible(queryFilter);
		// The Fm variants always use the "Default" count statement, whatever
		// pendingOptimizeEnabled says.
		String countSqlKey ="queryCountByUserForFmDefault";
		queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return this.queryByKey("queryByUserForFm", "queryByUserForFm", queryFilter);
	}

	@Override
	public Integer queryByUserCountForFm(QueryFilter queryFilter) {
		setVisible(queryFilter);
		String countSqlKey ="queryCountByUserForFmDefault";
		return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
	}

	@Override
	public List<BpmTaskPo> queryByNoUserForFm(QueryFilter queryFilter) {
		// No status or visibility parameters are added; the filter is used exactly as given.
		return this.queryByKey("queryByNoUserForFm", "queryByNoUserForFm", queryFilter);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<String,Object> queryByUserCountForFmOfAll(QueryFilter queryFilter){
		setVisible(queryFilter);
		String countSqlKey ="queryCountByUserForFmOfAllDefault";
		// Each row is read as a map with columns "K" and "CNT"; a row {K:"a", CNT:3} becomes the
		// entry "a" -> 3. If K repeats, the later row overwrites the earlier one.
		List<Map<Object,Object>> counts =	(List)bpmTaskQueryDao.queryByKey(countSqlKey,queryFilter);
		Map<String,Object> data =	Maps.newHashMap();
		for(Map<Object,Object> count:counts){
			data.put(count.get("K").toString(), Integer.valueOf( count.get("CNT").toString()));
		}
		return data;
	}

	@Override
    public List<BpmTaskPo> queryByGroup(QueryFilter queryFilter) {
		setVisible(queryFilter);
        String  countSqlKey ="queryCountByGroupDefault";
        if(pendingOptimizeEnabled){
            countSqlKey = "queryCountByGroup";
        }
        queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return this.queryByKey("queryByGroup", "queryByGroup", queryFilter);
	}

	@Override
    public Integer queryByGroupCount(QueryFilter queryFilter) {
		setVisible(queryFilter);
        String  countSqlKey ="queryCountByGroupDefault";
        if(pendingOptimizeEnabled){
            countSqlKey = "queryCountByGroup";
        }

		return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
	}

	@Override
    public List<BpmTaskPo> queryByShift(QueryFilter queryFilter) {
		setVisible(queryFilter);
        String  countSqlKey ="queryCountByShiftDefault";
        if(pendingOptimizeEnabled){
            countSqlKey = "queryCountByShift";
        }
        queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return this.queryByKey("queryByShift", "queryByShift", queryFilter);
	}

	@Override
    public Integer queryByShiftCount(QueryFilter queryFilter) {
		setVisible(queryFilter);
        String  countSqlKey ="queryCountByShiftDefault";
        if(pendingOptimizeEnabled){
            countSqlKey = "queryCountByShift";
        }
        // Unlike the other count methods, this one also leaves countSqlKey in the caller's filter
        // params.
        queryFilter.addParamsFilter("countSqlKey", countSqlKey);
		return bpmTaskQueryDao.countByKey(countSqlKey, queryFilter.getParams());
	}

    @Override
    public List<BpmTaskPo> findByDefIdAndNodes(String defId, List<String> nodeIds) {
        return this.findByKey("findByDefIdNodeIds", "findIdsByDefIdNodeIds", b().a("defId", defId).a("nodeIds", nodeIds).p());
    }

	@Override
	public List<BpmTaskPo> findByDefKey(List<String> defKeys) {
		return this.findByKey("findByDefKey", "findIdsByDefKey", b().a("defKeys", defKeys).p());
	}

	@Override
	public List<BpmTaskPo> findIdsByBizIds(List<String> bizIdList) {
		return this.findByKey("findIdsByBizIds", "findIdsByBizIds", b().a("bizIds", bizIdList).p());
	}

	@Override
	public void loadTaskLatest(){

		// For each latest task, the Redis key built from KEY_LATEST and the task's lockUser is set
		// to the task id; null rows are skipped, and a later row with the same lockUser overwrites
		// the earlier value.
		List<BpmTaskPo> latests = 	findByKey("findByUserLatestForFm", "findByUserLatestForFm",null);
		if(BeanUtils.isEmpty(latests)) return;
		for(BpmTaskPo latest:latests){
			if(BeanUtils.isNotEmpty(latest)){
				redisTemplate.opsForValue().set(StringUtil.build(KEY_LATEST,latest.getLockUser()),latest.getId());
			}
		}
	}
}
