/*
 * Repository for process definitions, keyed by definition id. Plain reads use the inherited get or
 * the getMainByDefKey statement. Reads with needData set go through a DAO statement and then pass
 * through withExt, which attaches the extension row from BpmDefineExtRepository.
 * getCallActByDefKey chooses the definition a call activity runs: first the versions registered
 * under the parent definition and node, otherwise the key's own versions, then the main row or the
 * row with the requested version. query narrows the filter to the caller's own definitions unless
 * the caller is a super user.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineExtRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程定义仓库。定义ID即主键；扩展信息的ID与定义ID相同。
 */
@Repository
public class BpmDefineRepositoryImpl extends AbstractRepository<String, BpmDefinePo, BpmDefine> implements BpmDefineRepository {

	@Resource
	@Lazy
	private BpmDefineQueryDao bpmDefineQueryDao;
	/**
	 * Extension rows are read through their own repository, looked up by the definition id.
	 */
	@Resource
	@Lazy
	private BpmDefineExtRepository bpmDefineExtRepository;

	@Override
	public Class<BpmDefinePo> getPoClass() {
		return BpmDefinePo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getQueryDao() {
		return bpmDefineQueryDao;
	}

	@Override
	public BpmDefinePo getByDefId(String defId) {
		return getByDefId(defId, false);
	}

	@Override
	public BpmDefinePo getByDefId(String defId, boolean needData) {
		// Without data, the inherited get is used and no extension is attached. With data, the
		// DAO's get statement runs with needData true and the current isForUpdate() flag, and
		// withExt then fills in the extension.
		if (!needData) {
			return get(defId);
		}
		BpmDefinePo po = bpmDefineQueryDao.getByKey("get", b().a("id", defId).a("needData", true).a("forUpdate", isForUpdate()).p());
		return withExt(po);
	}

	@Override
	public BpmDefinePo getByDefKey(String defKey) {
		return getByDefKey(defKey, false);
	}

	@Override
	public BpmDefinePo getByDefKey(String defKey, boolean needData) {
		// Both cases query getMainByDefKey and pass needData through to it. The extension is
		// attached only when needData is true.
		BpmDefinePo po = bpmDefineQueryDao.getByKey("getMainByDefKey", b().a("defKey", defKey).a("needData", needData).p());
		return needData ? withExt(po) : po;
	}

	@Override
	public String getDefIdByBpmnDefId(String bpmnDefId) {
		BpmDefinePo po = getByBpmnDefId(bpmnDefId);
		// Null when no definition has that BPMN definition id.
		return po == null ? null : po.getDefId();
	}

	@Override
	public BpmDefinePo getByBpmnDefId(String bpmnDefId) {
		return bpmDefineQueryDao.getByKey("getByBpmnDefId", b().a("bpmnDefId", bpmnDefId).p());
	}

	@Override
	public BpmDefinePo getCallActByDefKey(String defKey, String parentDefId, String nodeId, Integer version, boolean needData) {
		// The first lookup is scoped to the parent definition and node that make the call.
		List<BpmDefinePo> versions = findVersions(defKey, parentDefId, nodeId);
		// With no definition set for the parent's node, the key's own definition is called.
		if (versions.isEmpty()) {
			versions = findVersions(defKey, null, null);
		}
		for (BpmDefinePo po : versions) {
			// With no version asked, the first row whose isMain is "Y" wins; otherwise the first
			// row whose version equals the requested one wins. For example, version 2 over rows
			// with versions 1, 2 and 3 returns the second row, while version 4 returns null.
			if (version == null ? "Y".equals(po.getIsMain()) : version.equals(po.getVersion())) {
				// With needData, the definition is read again by defId so that its data and
				// extension come back. Without it, the row from the version list is returned as it
				// is.
				return needData ? getByDefId(po.getDefId(), true) : po;
			}
		}
		return null;
	}

	@Override
	public List<BpmDefinePo> findVersions(String defKey, String parentDefId, String parentNodeId) {
		// getCallActByDefKey calls this with a null parent id and a null node id for its fallback
		// lookup.
		Map<String, Object> params = b().a("defKey", defKey).a("parentDefId", parentDefId).a("parentNodeId", parentNodeId).p();
		return findByKey("findVersions", "findIdsVersions", params);
	}

	@Override
	public List<BpmDefinePo> findByCreatorId(String createBy) {
		return findByKey("findByCreatorId", "findIdsByCreatorId", b().a("createBy", createBy).p());
	}

	@Override
	public List<BpmDefinePo> findByBoCodes(String... boCodes) {
		// The varargs array is wrapped as a list under boCodes. Calling with no arguments gives an
		// empty list, while a null array makes Arrays.asList throw NullPointerException.
		return findByKey("findByBoCodes", "findIdsByBoCodes", b().a("boCodes", Arrays.asList(boCodes)).p());
	}

	@Override
	public List<BpmDefinePo> findByBoCodeVersion(String boCode, int boVersion) {
		return findByKey("findByBoCodeVersion", "findIdsByBoCodeVersion", b().a("boCode", boCode).a("boVersion", boVersion).p());
	}

	@Override
	public List<BpmDefinePo> query(QueryFilter queryFilter, String userId, boolean isSuper) {
		// For a caller who is not a super user, an equality condition on create_by with their id
		// is added to the given filter. A super user's query is not limited by creator.
		if (!isSuper) {
			queryFilter.addFilterWithRealValue("create_by", userId, userId, QueryOP.EQUAL);
		}
		return query(queryFilter);
	}

	/**
	 * Puts the extension (whose id is the definition id) on a definition read with its data.
	 */
	private BpmDefinePo withExt(BpmDefinePo po) {
		// A null definition is returned as null, and no extension lookup is made.
		if (po != null) {
			po.setBpmDefineExtPo(bpmDefineExtRepository.get(po.getDefId()));
		}
		return po;
	}
}
