/*
 * Repository for finished process instance records. It plugs the history query DAO into
 * AbstractRepository and adds lookups by instance, definition, business key and parent, plus end
 * and duration statistics. Several single-record lookups first fetch only an id through a DAO key
 * statement and then load the full record with get(id). getDefIdByInst reads the running instance
 * repository first and falls back to this history store when the instance is not there. For users
 * who are not super, queryEndStat adds permission parameters to the caller's filter before running
 * the statistics query.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes","unchecked"})
public class BpmInstHisRepositoryImpl extends AbstractRepository<String, BpmInstHisPo, BpmInstHis> implements BpmInstHisRepository {
	@Resource
	@Lazy
	private BpmInstHisQueryDao bpmInstHisQueryDao;
	
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	
	@Resource
	@Lazy
	private BpmAuthRepository bpmAuthRepository;

	@Override
	public Class<BpmInstHisPo> getPoClass() {
		return BpmInstHisPo.class;
	}

	@Override
	protected IQueryDao<String, BpmInstHisPo> getQueryDao() {
		return bpmInstHisQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		// The task assign and task change assign repositories return this same cache name.
		return "ibps.bpm.running";
	}

	@Override
	public String getInternalType() {
		return "BpmInstHis";
	}

	/**
	 * 根据实例id，获取流程定义id
	 */
	@Override
	public String getDefIdByInst(String id,boolean isEnd){
		BpmInstPo bpmInstPo = null;
		BpmInstHisPo bpmInstHisPo = null;
		String defId = "";
		// With isEnd true, only the history record is read. With isEnd false, the running record
		// is read first, and when it is missing the method calls itself with isEnd true. Example:
		// an id absent from both stores goes running miss, then history miss, and returns the
		// empty string rather than null.
		if(isEnd){
			bpmInstHisPo = this.get(id);
			if(BeanUtils.isEmpty(bpmInstHisPo)){
				return defId;
			}
			defId = bpmInstHisPo.getProcDefId();
		}else{
			bpmInstPo = bpmInstRepository.get(id);
			if(BeanUtils.isEmpty(bpmInstPo)){
				return this.getDefIdByInst(id, true);
			}
			defId = bpmInstPo.getProcDefId();
		}
		return defId;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IBpmProcInst getTopBpmProcInst(String procInstId) {
		IBpmProcInst instance = this.get(procInstId);
		if(BeanUtils.isNotEmpty(instance)){
			// Climbs parentInstId links but stops at the last instance it could load, instead of
			// following a parent id whose record is absent (a parent still running).
			return findParentInst(instance);
		}
		return null;
	}

	
	private IBpmProcInst findParentInst(IBpmProcInst instance) {
		// Recursion ends when isZeroEmpty holds for the parent id or when the parent record cannot
		// be loaded. Example: C has parent B, B has parent A, and A's parent id passes
		// isZeroEmpty, so starting from C returns A.
		if(!StringValidator.isZeroEmpty(instance.getParentInstId())){
			IBpmProcInst parentInst = this.get(instance.getParentInstId());
			if(BeanUtils.isNotEmpty(parentInst)){
				return findParentInst(parentInst);
			}
		}
		return instance;
		
	}
	
	@Override
	public List<BpmInstHisPo> findByParentId(String parentId, boolean includeSelf) {
		return null;
	}
	
	@Override
	public List<String> findIdsByParentId(String parentId, boolean includeSelf) {
		return null;
	}
	
	@Override
	public List<EndStatVO> queryEndStat(QueryFilter queryFilter, String curUserId, boolean isSuper) {
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		// Super users skip all right filters and get unfiltered statistics. For other users the
		// passed filter is changed in place: actRights is added only when authIds is a non-empty
		// string, and isNeedRight is always set to yes.
		if(!isSuper){
			isNeedRight = "yes";
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUserId, "instance", true, false);
			// The authIds entry must be a String, or this cast throws.
			String actRights = (String) actRightMap.get("authIds");
			if(StringUtil.isNotEmpty(actRights)){
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		return bpmInstHisQueryDao.queryEndStat(queryFilter);
	}

	@Override
	public List<BpmInstHisPo> queryInstHis(QueryFilter queryFilter) {
		return queryByKey("queryInstHis", "queryIds4InstHis", queryFilter);
	}

	@Override
	public List<BpmInstHisPo> findByDefId(String defId) {
		// Like the other findByKey calls here, this passes a full-row statement key and an id-only
		// statement key to the inherited findByKey, along with the parameter.
		return findByKey("getListByDefId", "getIdListByDefId", defId);
	}

	@Override
	public List<BpmInstHisPo> findByDefId(List<String> defIds) {
		// Both keys name the same statement here, and the list is bound under defIds.
		return findByKey("findIdsByDefId", "findIdsByDefId", b().a("defIds", defIds).p());
	}

	@Override
	public List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formalNo) {
		return findByKey("getByDefKeyFormal", "getIdByDefKeyFormal", b().a("defKey", defKey).a("formal", formalNo).p());
	}

	@Override
	public BpmInstHisPo getByInstId(String instId) {
		// Two-step lookup: the key statement yields a record used only for its id, then get loads
		// the record by that id. The result is null when nothing matches.
		BpmInstHisPo po = bpmInstHisQueryDao.getByKey("getId4HistoryByBpmnInstId", instId);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		
		return get(po.getId());
	}

	@Override
	public BpmInstHisPo getByBizKey(String bizKey) {
		// Same two-step lookup as getByInstId, keyed by business key.
		BpmInstHisPo po = bpmInstHisQueryDao.getByKey("getId4HistoryByBizKey", bizKey);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		
		return get(po.getId());
	}

	@Override
	public List<BpmInstHisPo> findByDefKey(String defKey) {
		return findByKey("findByDefKey", "findIdsByDefKey", b().a("defKey", defKey).p());
	}

	@Override
	public List<BpmInstHisPo> findByParentId(String parentId) {
		return findByKey("findByParentId", "findIdByParentId", parentId);
		
	}
	
	@Override
	public List<BpmInstHisPo> findMainNotClearDatas() {
		// No parameter is passed, and both keys name the same statement.
		return findByKey("findMainIdsByNotClearDatas", "findMainIdsByNotClearDatas", null);
	}
	
	@Override
	public List<DurationStatVO> queryByDurationStat(String defKey, String startTime, String endTime) {
		// Delegates straight to the DAO; defKey and the time bounds are passed through as given,
		// with no parsing here.
		return bpmInstHisQueryDao.queryDurationStat(defKey, startTime, endTime);
	}
	
	

	@Override
	public List<BpmInstHisPo> findBySysWbdh(String sysAlias, String wbdh) {
		return findByKey("findBySysWbdh", "findIdsBySysWbdh", b().a("sysAlias", sysAlias).a("wbdh", wbdh).p());
	}

}
