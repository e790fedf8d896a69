/*
 * Stores and reads process instance rows, falling back to history copies when a running row comes
 * back empty, and climbs or walks parent and child instance chains. It builds an instance's
 * subject, business form and summary from the start command, or from the definition's rules filled
 * with the converted business data and a variable map. Queries for the current user put userId
 * (and often a countSqlKey) into the caller's QueryFilter, then hand a row statement key and an id
 * statement key to the inherited queryByKey or findByKey, so the caller's filter is changed by
 * each call. Rights-aware queries ask BpmAuthRepository for the user's instance rights and attach
 * an AuthorizeRightVo to each row; deletion checks and revoke filtering run over those results in
 * memory.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.framework.utils.PageUtil;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BpmInstRepositoryImpl extends AbstractRepository<String, BpmInstPo, BpmInst> implements BpmInstRepository {
    @Resource
    @Lazy
    private BpmInstQueryDao bpmInstQueryDao;
    @Resource
    @Lazy
    private BpmInstHisRepository bpmInstHisRepository;
    @Resource
    @Lazy
    private BpmAuthRepository bpmAuthRepository;
	/**
	 * Used only by createParam, to turn the command's business data into a data object for rule
	 * parsing.
	 */
	@Resource
	@Lazy
	private IBoInstanceService boInstanceService;
	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;
	/**
	 * Used by revoke filtering to look up earlier execution records of an instance.
	 */
	@Resource
	@Lazy
	private BpmExecRepository bpmExecRepository;

    @Override
    public Class<BpmInstPo> getPoClass() {
        return BpmInstPo.class;
    }

    @Override
    protected IQueryDao<String, BpmInstPo> getQueryDao() {
        return bpmInstQueryDao;
    }
    
    @Override
    public String getInternalCacheName() {
    	return "ibps.bpm.running";
    }

	/**
	 * Each of subject, bizForm and summary is taken from the command when it is not blank;
	 * otherwise the definition's matching rule is parsed against the data object and variable map
	 * from createParam. For example, a blank summary with a summary rule gets the parsed rule
	 * text, while a non-blank subject is copied as given.
	 */
	@Override
	public Map<String, String> createRuleValue(IBpmProcDefine<IBpmProcExtendDefine> bpmDefinition, ProcInstCmd procInstCmd, BpmInstPo defaultBpmProcessInstance) {
		// Built once and shared by all three rules, and built even when the command supplies all
		// three values, so a failed business data conversion throws here regardless.
		Pair<DataObjectModel, Map<String, Object>> pair = createParam(bpmDefinition, procInstCmd);
		String rule;
		Map<String, String> ruleMap = Maps.newHashMap();
		if (StringUtil.isNotBlank(procInstCmd.getSubject())) {
			ruleMap.put("subject", procInstCmd.getSubject());
		} else {
			IBpmProcExtendDefine defExt = bpmDefinition.getBpmProcExtendDefine();
			rule = defExt.getExtendAttributes().getSubjectRule();
			rule = BpmUtil.parseRule(rule, pair.getFirst(), pair.getSecond());
			ruleMap.put("subject", rule);
		}
		
		if (StringUtil.isNotBlank(procInstCmd.getBizForm())) {
			ruleMap.put("bizForm", procInstCmd.getBizForm());
		} else {
			IBpmProcExtendDefine defExt = bpmDefinition.getBpmProcExtendDefine();
			rule = defExt.getExtendAttributes().getBusinessFormRule();
			rule = BpmUtil.parseRule(rule, pair.getFirst(), pair.getSecond());
			ruleMap.put("bizForm", rule);
		}
		
		if (StringUtil.isNotBlank(procInstCmd.getSummary())) {
			ruleMap.put("summary", procInstCmd.getSummary());
		} else {
			IBpmProcExtendDefine defExt = bpmDefinition.getBpmProcExtendDefine();
			rule = defExt.getExtendAttributes().getSummaryRule();
			rule = BpmUtil.parseRule(rule, pair.getFirst(), pair.getSecond());
			ruleMap.put("summary", rule);
		}
		
		return ruleMap;
	}

	/**
	 * Unlike createRuleValue, it builds the parse parameters only when the command's subject is
	 * blank, so a given subject avoids the business data conversion and its possible failure.
	 */
	@Override
	public String getSubject(IBpmProcDefine<IBpmProcExtendDefine> bpmDefinition, ProcInstCmd procInstCmd, BpmInstPo defaultBpmProcessInstance) {
		String rule;
		if (StringUtil.isNotBlank(procInstCmd.getSubject())) {
			return procInstCmd.getSubject();
		} else {
			Pair<DataObjectModel, Map<String, Object>> pair = createParam(bpmDefinition, procInstCmd);
			IBpmProcExtendDefine defExt = bpmDefinition.getBpmProcExtendDefine();
			rule = defExt.getExtendAttributes().getSubjectRule();
			rule = BpmUtil.parseRule(rule, pair.getFirst(), pair.getSecond());
			return rule;
		}
	}
	
	/**
	 * The data object stays null when the command has no business data or the definition has no BO
	 * definition; rules then parse with only the map. The command must be an IbpsProcInstCmd or
	 * the cast below throws ClassCastException.
	 */
	private Pair<DataObjectModel, Map<String, Object>> createParam(IBpmProcDefine<IBpmProcExtendDefine> bpmDefinition, ProcInstCmd procInstCmd) {
		DataObjectModel dataObject = null;
		// 获取单据数据。
		if (StringUtil.isNotBlank(procInstCmd.getBusData())) {
			IBpmProcExtendDefine bpmProcExtendDefine = bpmDefinition.getBpmProcExtendDefine();
			ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
			if (BeanUtils.isNotEmpty(boDef)) {
				APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(boDef.getKey(), boDef.getVersion(), procInstCmd.getBusData()));
				// A failed conversion aborts rule building with the service's state and cause
				// instead of parsing rules against a missing data object.
				if (!dataObjectResult.isSuccess()) {
					throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
				}
				dataObject = dataObjectResult.getData();
			}
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", bpmDefinition.getProcDefineName());
		map.put("startorName", procInstCmd.getCurUserName());
		// Date only, in yyyy-MM-dd; startTime uses DateUtil's default format for the current time.
		map.put("startDate", DateUtil.getCurrentTime("yyyy-MM-dd"));
		map.put("startTime", DateUtil.getCurrentTime());
		map.put("businessKey", procInstCmd.getBusinessKey());
		// Added last, so a command variable named title, startorName, startDate, startTime or
		// businessKey replaces the built-in value.
		map.putAll(((IbpsProcInstCmd)procInstCmd).getVariables());
		return Pair.of(dataObject, map);
	}

	/**
	 * Looks in the running store first, then in history, before climbing to the topmost ancestor.
	 */
	@Override
	public IBpmProcInst getTopBpmProcInst(String procInstId) {
		IBpmProcInst instance = get(procInstId);
		if (BeanUtils.isEmpty(instance)) {
			instance = getHistoryById(procInstId);
		}
		return findParentInst(instance);
	}
	
	/**
	 * Climbs while parentInstId is neither zero nor empty by StringValidator, looking each parent
	 * up in the running store and then in history. For C whose parent is B whose parent is A with
	 * parent "0", the result is A. A parent found with an empty id stops the climb and the current
	 * instance is returned.
	 */
	private IBpmProcInst findParentInst(IBpmProcInst instance){
		if (!StringValidator.isZeroEmpty(instance.getParentInstId())) {
			IBpmProcInst parentInst = get(instance.getParentInstId());
			if (BeanUtils.isEmpty(parentInst)) {
				parentInst = getHistoryById(instance.getParentInstId());
			}
			if (StringUtil.isNotEmpty(parentInst.getId())) {
				return findParentInst(parentInst);
			}
		}
		return instance;
	}

	@Override
	public BpmInstPo getBpmInstById(String instId) {
		// When the running lookup is empty the history copy is returned instead, a fresh BpmInstPo
		// built by getHistoryById.
		BpmInstPo po = get(instId);
		if (BeanUtils.isEmpty(po)) {
			po = getHistoryById(instId);
		}
		return po;
	}

	/**
	 * Two steps: the key statement maps the engine instance id to this table's id, then get loads
	 * the full row; null when nothing matches.
	 */
	@Override
	public BpmInstPo getByInstId(String bpmnInstId) {
		BpmInstPo po = bpmInstQueryDao.getByKey("getIdByBpmnInstId", bpmnInstId);
		if(BeanUtils.isEmpty(po)){
			return null;
		}
		return get(po.getId());
	}
	
	/**
	 * Non-null properties of the history row are copied into a new BpmInstPo so callers handle
	 * running and finished instances as one type.
	 */
	@Override
	public BpmInstPo getHistoryById(String id) {
		BpmInstHisPo po = bpmInstHisRepository.get(id);
		BpmInstPo newPo = new BpmInstPo();
		BeanUtils.copyNotNullProperties(newPo, po);
		return newPo;
	}
	
	/**
	 * Each find and query method below passes two statement keys to the base class, a row
	 * statement and an id statement, here getByUserId and getIdByUserId.
	 */
	@Override
	public List<BpmInstPo> findByUserId(String userId) {
		return findByKey("getByUserId", "getIdByUserId", userId);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String userId, Page page) {
		// The paged variants build a fresh filter, so the caller's objects are not changed; only
		// page and userId are set.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.setPage(page);
		return queryByKey("getByUserId", "getIdByUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByUserIdGroupList(String userId, List<String> groupList) {
		return findByKey("getByUserIdGroupList", "getIdByUserIdGroupList", b().a("userId", userId).a("groupList", groupList).p());
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, Page page) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("groupList", groupList);
		return queryByKey("getByUserIdGroupList", "getIdByUserIdGroupList", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByAttendUserId(String userId) {
		return findByKey("getByAttendUserId", "getIdByAttendUserId", userId);
	}

	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, Page page) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		queryFilter.addParamsFilter("userId", userId);
		return queryByKey("getByAttendUserId", "getIdByAttendUserId", queryFilter);
	}
	@Override
	public List<BpmInstPo> findByBpmnDefKey(String bpmDefKey){
		return findByKey("getListByBpmnDefKey", "getIdListByBpmnDefKey", bpmDefKey);
	}

	/**
	 * The QueryFilter variants add userId as an EQUAL field filter on the caller's own filter.
	 */
	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return queryByKey("getByAttendUserId", "getIdByAttendUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("groupList", groupList, groupList, QueryOP.EQUAL);
		return queryByKey("getByUserIdGroupList", "getIdByUserIdGroupList", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String userId, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return queryByKey("getByUserId", "getIdByUserId", queryFilter);
	}
	
	@Override
	public List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		// countSqlKey names the count statement paired with this list; queryRequestCount runs the
		// same statement directly. Completed, drafts and end-handled follow the same pairing,
		// while queryHandled and queryRevoke set none.
		queryFilter.addParamsFilter("countSqlKey", "getMyRequestCount");
        return queryByKey("getMyRequest", "getId4MyRequest", queryFilter);
	}
	
	@Override
	public Integer queryRequestCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
        // Only the filter's params map reaches countByKey.
        return bpmInstQueryDao.countByKey("getMyRequestCount", queryFilter.getParams());
	}
	
	@Override
	public Integer queryCompletedCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return bpmInstQueryDao.countByKey("getMyCompletedCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryCompleted(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("countSqlKey", "getMyCompletedCount");
		return queryByKey("getMyCompleted", "getId4MyCompleted", queryFilter);
	}
	
	@Override
	public List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("countSqlKey", "getMyDraftsCount");
		return queryByKey("getMyDrafts", "getId4MyDrafts", queryFilter);
	}

	@Override
	public Integer queryDraftsCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return bpmInstQueryDao.countByKey("getMyDraftsCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByKey("getHandled", "getId4Handled", queryFilter);
	}

	/**
	 * Depth-first, parent before children: for P with children C1 (whose child is G) and C2,
	 * includeSelf gives [P, C1, G, C2], and without it [C1, G, C2]. Sibling order follows the
	 * order findByParentId returns.
	 */
	@Override
	public List<BpmInstPo> findByParentId(String parentId, boolean includeSelf) {
		List<BpmInstPo> list = new ArrayList<BpmInstPo>();
		if(includeSelf){
			BpmInstPo instance = get(parentId);
			list.add(instance);
		}
		
		List<BpmInstPo> instances = findByParentId(parentId);
		if (BeanUtils.isEmpty(instances)){
			return list;
		}
		
		for (BpmInstPo instance : instances) {
			recursionByParent(instance, list);
		}
		return list;
	}

	@Override
	public List<String> findIdsByParentId(String parentId, boolean includeSelf) {
		// Ids keep the depth-first order of the instance list.
		List<BpmInstPo> plist=findByParentId(parentId,includeSelf);
		List<String> list=new ArrayList<String>();
		for(BpmInstPo instance:plist){
			list.add(instance.getId());
		}
		return list;
	}

	
	/**
	 * 递归查找子流程。
	 * 
	 * @param parentInst
	 * @param list
	 */
	private void recursionByParent(BpmInstPo parentInst, List<BpmInstPo> list){
		// Added before its children are fetched, which gives the parent-first order.
		list.add(parentInst);
		List<BpmInstPo> instances = findByParentId(parentInst.getId());
		if (BeanUtils.isEmpty(instances)){
			return;
		}
		
		for (BpmInstPo instance : instances) {
			recursionByParent(instance, list);
		}
	}

	/**
	 * Non-super users get actRights and isNeedRight params that the query statement uses, then
	 * each row receives the right mapped to its procDefKey, or null when the key is absent. Super
	 * users, and non-super users whose right map is null, get one shared AuthorizeRightVo set to
	 * "Y" on every row, so changing that object through one row changes it for all of them.
	 */
	@Override
	public List<BpmInstPo> query(QueryFilter queryFilter, String curUserId,boolean isSuper) {
		String isNeedRight=null; 
		Map<String, AuthorizeRightVo> authorizeRightMap=null;
		if(!isSuper){
			isNeedRight="yes";
			Map<String, Object> actRightMap=bpmAuthRepository.getActRightByUserId(curUserId,"instance",true,false);
			String actRights=(String)actRightMap.get("authIds");
			if(StringUtil.isNotEmpty(actRights)){
				// Only a non-empty id string is passed; an empty one adds no actRights param while
				// isNeedRight is still set.
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap=(Map<String, AuthorizeRightVo>)actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		List<BpmInstPo> bpmInstList = query(queryFilter);
		if(StringUtil.isNotEmpty(isNeedRight)&&authorizeRightMap!=null){
			for(BpmInstPo bpmInst:bpmInstList){
				bpmInst.setAuthorizeRight(authorizeRightMap.get(bpmInst.getProcDefKey()));
			}
		}else{
			AuthorizeRightVo authorizeRight=new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", "instance");
			for (BpmInstPo bpmProcessInstance : bpmInstList) {
				bpmProcessInstance.setAuthorizeRight(authorizeRight);
			}
		}
		return bpmInstList;
	}

	@Override
	public List<BpmInstPo> findByDefId(String defId) {
		return findByKey("getListByDefId", "getIdListByDefId",defId);
	}

	@Override
	public IBpmProcInst getTopBpmProcInst(IBpmProcInst instance) {
		return getTopBpmProcInst(instance.getId());
	}

	@Override
	public BpmInstPo getHistoryByInstId(String instId) {
		BpmInstHisPo hisPo = bpmInstHisRepository.getByInstId(instId);
		BpmInstPo po = new BpmInstPo();
		BeanUtils.copyNotNullProperties(po, hisPo);
		return po;
	}

	/**
	 * Among the given ids, non-draft instances the user may see are split: those whose definition
	 * the user created are deletable outright, the rest need instanceDel "Y" on their right. For
	 * ids [a, b, c] with a from the user's own definition, b having instanceDel "Y" and c having
	 * no right, canDeleteIds is [a, b] and the message names c's definition. Drafts and ids the
	 * query does not return appear in neither list nor message.
	 */
	@Override
	public Map<String,Object> cannotDelete2(QueryFilter queryFilter, String curUser,String... ids) {
		Map<String,Object> result = new HashMap<>();
		queryFilter.addFilterWithRealValue("status_", ProcInstStatus.STATUS_DRAFT.getKey(), ProcInstStatus.STATUS_DRAFT.getKey(), QueryOP.NOT_EQUAL);
		queryFilter.addFilterWithRealValue("id_", ids, ids, QueryOP.IN);
		List<String> canDelIds = new ArrayList<>();
		// false forces the rights path, so every remaining row carries its per-definition right,
		// or null, for the check below.
		List<BpmInstPo> authInsts = query(queryFilter, curUser, false);
		List<BpmDefinePo> myList = bpmDefineRepository.findByCreatorId(curUser);
		Set<String> defKeys = new HashSet<>();
		for (BpmDefinePo bpmDefinePo : myList) {
			defKeys.add(bpmDefinePo.getDefKey());
		}

		// 如果自己创建的流程为Y
		for (Iterator<BpmInstPo> iterator = authInsts.iterator(); iterator.hasNext();) {
			BpmInstPo bpmInstPo = iterator.next();
			if (defKeys.contains(bpmInstPo.getProcDefKey())) {
				iterator.remove();
				canDelIds.add(bpmInstPo.getId());
			}
		}

		StringBuilder message = new StringBuilder();
		BpmInstPo inst = null;
		AuthorizeRightVo authorizeRight = null;
		String instanceDel = null;
		int len = authInsts.size();
		for (int i = 0; i < len; i++) {
			inst = authInsts.get(i);
			authorizeRight = inst.getAuthorizeRight();
			// A definition key absent from the user's right map gives no right to delete.
			instanceDel = authorizeRight == null ? null : authorizeRight.getInstanceDel();

			if (!"Y".equals(instanceDel)) {
				// Failure texts are appended with no separator between them.
				message.append(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.remove.failure", new Object[] { inst.getProcDefName() }));
			} else {
				canDelIds.add(inst.getId());
			}
		}
		result.put("canDeleteIds", canDelIds);
		result.put("message", message.toString());
		return result;
	}

	@Override
	public Integer queryEndHandledCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return bpmInstQueryDao.countByKey("getEndHandledCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryEndHandled(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("countSqlKey", "getEndHandledCount");
		return queryByKey("getEndHandled", "getId4EndHandled", queryFilter);
	}
	
	/**
	 * For non-super users the same actRights and isNeedRight params as query are set, then the
	 * DAO's statistics rows are returned as they are, with no per-row rights attached.
	 */
	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter, String curUserId, boolean isSuper) {
		String isNeedRight=null; 
		Map<String, AuthorizeRightVo> authorizeRightMap=null;
		if(!isSuper){
			isNeedRight="yes";
			Map<String, Object> actRightMap=bpmAuthRepository.getActRightByUserId(curUserId,"instance",true,false);
			String actRights=(String)actRightMap.get("authIds");
			if(StringUtil.isNotEmpty(actRights)){
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap=(Map<String, AuthorizeRightVo>)actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		return bpmInstQueryDao.queryRunningStat(queryFilter);
	}

	@Override
	public IBpmProcInst getHistoryByBizKey(String bizKey) {
		return bpmInstHisRepository.getByBizKey(bizKey);
	}

	@Override
	public IBpmProcInst getInfoByBizKey(String bizKey) {
		// Resolves the business key to an id first, then loads the full row with get; null when no
		// row matches.
		BpmInstPo po = bpmInstQueryDao.getByKey("getId4InfoByBizKey", bizKey);
		if (BeanUtils.isEmpty(po)) return null;
		return get(po.getId());
	}
	
	/**
	 * Returns the first non-empty match whose parentInstId is zero or empty, so subprocess
	 * instances sharing the definition and business key are skipped; null when only such children
	 * match.
	 */
	@Override
	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
		List<BpmInstPo> insts = findByKey("getByDefKeyBizKey", "getIdByDefKeyBizKey", b().a("defKey", defKey).a("bizKey", bizKey).p());
		if(BeanUtils.isNotEmpty(insts)){
			for (BpmInstPo inst : insts) {
				if(BeanUtils.isNotEmpty(inst)){
					if(StringValidator.isZeroEmpty(inst.getParentInstId())){
						return inst;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public List<BpmInstPo> queryRevoke(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByKey("getRevoke", "getId4Revoke", queryFilter);
	}
	

	/**
	 * Loads every candidate revoke row using a new filter that copies only field logic and sort
	 * order, so neither userId nor the caller's params reach the statement. Rows are kept in
	 * memory when the user ran the current user task, signed a previous sign task, or ran the user
	 * task before a run of exclusive gateways; the result is then paged in memory.
	 */
	@Override
	public List<BpmInstPo> queryRevokeIncludeSign(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> myInstList = new ArrayList<>();
		DefaultQueryFilter defaultQueryFilter = new DefaultQueryFilter();
		defaultQueryFilter.setFieldLogic(queryFilter.getFieldLogic());
		defaultQueryFilter.setFieldSortList(queryFilter.getFieldSortList());
		// No page, so all candidates come back for in-memory filtering and paging.
		defaultQueryFilter.setPage(null);
		defaultQueryFilter.addParamsFilter("nodeType", new String[]{"userTask", "signTask", "exclusivegateway"});
		List<BpmInstPo> instList = queryByKey("getRevoke", "getId4Revoke", defaultQueryFilter);
		if (BeanUtils.isEmpty(instList)){
			return myInstList;
		}
		
		List<BpmInstPo> result = new ArrayList<BpmInstPo>();
		for (BpmInstPo bpmInstPo : instList) {
			// userId must not be null, since equals is called on it.
			if(NodeType.USERTASK.getKey().equals(bpmInstPo.getNodeType()) && userId.equals(bpmInstPo.getExerId())){
				result.add(bpmInstPo);
			}else if(NodeType.SIGNTASK.getKey().equals(bpmInstPo.getNodeType())){
				List<BpmExecPo> prevSignExecList = bpmExecRepository.findPrevSignExec(bpmInstPo.getExecId());
				for (BpmExecPo exec : prevSignExecList) {
					if(userId.equals(exec.getExerId())){
						result.add(bpmInstPo);
						// Stops at the first matching signer so the instance is added only once.
						break;
					}
				}
			}else if(NodeType.EXCLUSIVEGATEWAY.getKey().equals(bpmInstPo.getNodeType())){
				// getPrevUserTaskNode rewrites this row in place; when it reaches a user task it
				// sets nodeType to USERTASK and copies that task's executor, which is what the
				// next check tests. A chain that reaches another node type returns true but leaves
				// nodeType as the gateway, so the row is not kept.
				boolean enabled = getPrevUserTaskNode(bpmInstPo);
				if(NodeType.USERTASK.getKey().equals(bpmInstPo.getNodeType()) && enabled && userId.equals(bpmInstPo.getExerId())){
					result.add(bpmInstPo);
				}
			}
		
		}
		if(BeanUtils.isEmpty(queryFilter.getPage())){
			return result;
		}else{
			// Total is the filtered list size: for 23 kept rows and pages of 10, page 3 holds 3
			// rows.
			return PageUtil.buildList(result, queryFilter.getPage().getPageNo(), queryFilter.getPage().getPageSize(), result.size());
		}
	}

	/**
	 * Walks back through consecutive exclusive gateways. For user task U, then gateway G1, then
	 * current gateway G2: from G2 the previous exec is G1, so execId becomes G1's and it recurses;
	 * the next previous is U, whose node name, exec id, end time and executor are copied and
	 * USERTASK is set. It returns false only when some step has no previous execution.
	 */
	private boolean getPrevUserTaskNode(BpmInstPo bpmInstPo) {
		BpmExecPo prevExec = bpmExecRepository.getPrevExec(bpmInstPo.getExecId());
		if(BeanUtils.isEmpty(prevExec)){
			return false;
		}
		boolean result = true;
		if(NodeType.EXCLUSIVEGATEWAY.getKey().equals(prevExec.getNodeType())){
			bpmInstPo.setExecId(prevExec.getId());
			result = getPrevUserTaskNode(bpmInstPo);
		}else if(NodeType.USERTASK.getKey().equals(prevExec.getNodeType())){
			bpmInstPo.setMyNode(prevExec.getNodeName());
			bpmInstPo.setExecId(prevExec.getId());
			bpmInstPo.setNodeType(NodeType.USERTASK.getKey());
			bpmInstPo.setEndTime(prevExec.getEndTime());
			bpmInstPo.setExerId(prevExec.getExerId());
		}
		
		return result;
	}

	@Override
	public Integer queryAllHandledCount(QueryFilter queryFilter) {
		// Counts by loading the full list and taking its size, returning 0 for a null list;
		// setSkipInternal and removeSkipInternal bracket that query.
		setSkipInternal();
        List<BpmInstPo> list = queryByKey("getAllHandled", "getId4AllHandled", queryFilter);
        removeSkipInternal();
        return null==list?0:list.size();
	}

    @Override
    public List<BpmInstPo> queryAllHandled(QueryFilter queryFilter) {
        return queryByKey("getAllHandled", "getId4AllHandled", queryFilter);
    }
    
	@Override
	public List<String> findInstIdsByIds(List<String> instIdList) {
		return bpmInstQueryDao.findInstIdsByIds(instIdList);
	}

	@Override
	public List<BpmInstPo> findByDefKeyFormal(String defKey, String formal) {
		return findByKey("getByDefKeyFormal", "getIdByDefKeyFormal", b().a("defKey", defKey).a("formal", formal).p());
	}
	
	@Override
	public List<BpmInstPo> findByDefId(List<String> defIds) {
		// Passes the same statement key in both slots.
		return findByKey("findIdsByDefId", "findIdsByDefId", b().a("defIds", defIds).p());
	}
	
	@Override
	public List<BpmInstPo> findByParentId(String parentId) {
		return findByKey("getByParentId", "getIdByParentId", parentId);
	}

	@Override
	public List<Map<String, Object>> findRequestIn7Days(String userId) {
		return bpmInstQueryDao.findRequestIn7Days(userId);
	}

	@Override
	public List<Map<String, Object>> findCompletedIn7Days(String userId) {
		return bpmInstQueryDao.findCompletedIn7Days(userId);
	}

	/**
	 * Rows are keyed by id, so duplicate ids collapse to one entry; empty rows are skipped and ids
	 * with no row are absent from the map.
	 */
	@Override
	public Map<String, BpmInstPo> findByIdsAsMap(List<String> ids) {
		Map<String, BpmInstPo> map = new HashMap<String, BpmInstPo>();
		List<BpmInstPo> list = findByIds(ids);
		if(BeanUtils.isNotEmpty(list)){
			for (BpmInstPo bpmInstPo : list) {
				if(BeanUtils.isNotEmpty(bpmInstPo)){
					map.put(bpmInstPo.getId(), bpmInstPo);
				}
			}
		}
		
		return map;
	}

	/**
	 * Keeps one procDefId per row in row order, including repeats when several rows share a
	 * definition.
	 */
	@Override
	public List<String> findProcDefIdsBySysAliasBizForm(String sysAlias, String bizForm) {
		List<BpmInstPo> list = findByKey("findProcDefIdsBySysAliasBizForm", "findProcDefIdsBySysAliasBizForm", b().a("sysAlias", sysAlias).a("bizForm", bizForm).p());
		List<String> data = Lists.newArrayList();
		if(BeanUtils.isNotEmpty(list)){
			for (BpmInstPo po : list) {
				data.add(po.getProcDefId());
			}
		}
		return data;
	}

}
