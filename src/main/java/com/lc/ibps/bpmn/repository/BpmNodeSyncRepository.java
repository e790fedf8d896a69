/*
 * Repository for node sync records that adds lookups by one process definition id or by several to
 * the generic IRepository operations.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmNodeSync;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[节点同步表单权限]获取实体
 * </pre>
 */
public interface BpmNodeSyncRepository extends IRepository<String, BpmNodeSyncPo, BpmNodeSync> {
	/**
	 * Single-id counterpart of findByDefIds below.
	 */
	List<BpmNodeSyncPo> findByDefId(String defId);

	/**
	 *根据流程定义記录列表
	 * @param defIds
	 * @return
	 */
	List<BpmNodeSyncPo> findByDefIds(List<String> defIds);
}
