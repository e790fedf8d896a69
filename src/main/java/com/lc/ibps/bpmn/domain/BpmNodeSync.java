/*
 * Keeps one sync row for each user-task or sign-task node of a process definition, holding that
 * node's executor-update, message, pending-display, button-permission and path-display settings.
 * save builds fresh rows from the definition's nodes and loads the stored rows for the same
 * definition. Through analysisNodeSync it splits them into inserts, updates and deletes, matched
 * by node id. copyNodeSync clones the rows to another definition and deleteNodeSyncByDefId removes
 * all of them. The base AbstractDomain performs the writes through the DAOs returned here.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.NodeExtAttr;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmNodeSyncDao;
import com.lc.ibps.bpmn.persistence.dao.BpmNodeSyncQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;
import com.lc.ibps.bpmn.repository.BpmNodeSyncRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 节点同步信息
 */
@Service
public class BpmNodeSync extends AbstractDomain<String, BpmNodeSyncPo> {

	private static final long serialVersionUID = 6827377873373515149L;
	@Resource
	@Lazy
	private BpmNodeSyncQueryDao bpmNodeSyncQueryDao;
	@Resource
	@Lazy
	private BpmNodeSyncDao bpmNodeSyncDao;
	@Resource
	@Lazy
	private BpmNodeSyncRepository bpmNodeSyncRepository;

	/**
	 * Returns the injected DAO. If the field is null, it fetches the bean through AppUtil once and
	 * keeps it for later calls.
	 */
	private BpmNodeSyncDao getBpmNodeSyncDao() {
		if (bpmNodeSyncDao == null) {
			bpmNodeSyncDao = AppUtil.getBean(BpmNodeSyncDao.class);
		}
		return bpmNodeSyncDao;
	}

	/**
	 * Same null fallback for the query DAO.
	 */
	private BpmNodeSyncQueryDao getBpmNodeSyncQueryDao() {
		if (bpmNodeSyncQueryDao == null) {
			bpmNodeSyncQueryDao = AppUtil.getBean(BpmNodeSyncQueryDao.class);
		}
		return bpmNodeSyncQueryDao;
	}

	@Override
	public Class<BpmNodeSyncPo> getPoClass() {
		return BpmNodeSyncPo.class;
	}

	@Override
	protected void init() {
	}

	@Override
	protected IQueryDao<String, BpmNodeSyncPo> getInternalQueryDao() {
		return getBpmNodeSyncQueryDao();
	}

	@Override
	protected IDao<String, BpmNodeSyncPo> getInternalDao() {
		return getBpmNodeSyncDao();
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public String getInternalType() {
		return "BpmNodeSync";
	}

	/**
	 * There are four cases. If both lists are filled, they are compared. If there are no stored
	 * rows, every new row is inserted directly. If there are no new rows, every stored row is
	 * deleted. If both are empty, nothing happens. The collected writes then run in order:
	 * inserts, deletes, updates.
	 */
	public void save(String defId,List<BpmDefineNode> nodes) {
		List<BpmNodeSyncPo> newSyncPos = buildNodeSync(defId, nodes);
		List<BpmNodeSyncPo> oldSyncPos = bpmNodeSyncRepository.findByDefId(defId);
		List<BpmNodeSyncPo> addPos = new ArrayList<>();
		List<BpmNodeSyncPo> updatePos = new ArrayList<>();
		List<String> deleteIds = new ArrayList<>();

		// 判断是添加还是修改还是删除
		if (BeanUtils.isNotEmpty(newSyncPos) && BeanUtils.isNotEmpty(oldSyncPos)) {
			analysisNodeSync(newSyncPos, oldSyncPos, addPos, updatePos, deleteIds);
		} else if (BeanUtils.isEmpty(oldSyncPos)) {
			if (BeanUtils.isNotEmpty(newSyncPos)) {
				this.createBatch(newSyncPos);
			}
		} else if (BeanUtils.isEmpty(newSyncPos) && BeanUtils.isNotEmpty(oldSyncPos)) {
			for (BpmNodeSyncPo oldNodeSync : oldSyncPos) {
				deleteIds.add(oldNodeSync.getId());
			}
		}
		if (BeanUtils.isNotEmpty(addPos)) {
			this.createBatch(addPos);
		}
		if (BeanUtils.isNotEmpty(deleteIds)) {
			this.deleteByIds(deleteIds.toArray(new String[0]));
		}
		if (BeanUtils.isNotEmpty(updatePos)) {
			this.updateBatch(updatePos);
		}
	}

	private List<BpmNodeSyncPo>  buildNodeSync(String defId,List<BpmDefineNode> nodes) {
		List<BpmNodeSyncPo> newSyncPos = new ArrayList<>();
		for (BpmDefineNode node : nodes) {
			// Only user-task and sign-task nodes get a sync row; every other node type is skipped.
			if (!node.getNodeType().equals(NodeType.USERTASK.getKey()) && !node.getNodeType().equals(NodeType.SIGNTASK.getKey())) {
				continue;
			}
			newSyncPos.add(buildNodeSyncPo(node.getAttributes(), defId, node.getId()));
		}
		return newSyncPos;
	}

	private BpmNodeSyncPo buildNodeSyncPo(List<Attribute> attributes, String defId, String nodeId) {
		// Settings missing from the attributes stay as empty strings rather than null, and if a
		// name appears twice the later attribute wins.
		String updateExecutor = "";
		String sendMessage = "";
		String displayPending = "";
		String verifyButtonPermissions = "";
		String displayBpmPath = "";

		for (Attribute attribute : attributes) {
			if (attribute.getName().equals("autoUpdateExecutorSetting")) {
				updateExecutor = attribute.getValue();
			}
			if (attribute.getName().equals("sendMessageExecutorChange")) {
				sendMessage = attribute.getValue();
			}
			if (attribute.getName().equals("nodeExtAttr")) {
				// The nodeExtAttr value is parsed as JSON; if it parses to nothing, the three
				// extended settings keep their empty defaults.
				NodeExtAttr nodeExtAttr = JacksonUtil.getDTO(attribute.getValue(), NodeExtAttr.class);
				if (BeanUtils.isNotEmpty(nodeExtAttr)) {
					displayPending = nodeExtAttr.getDisplayPending();
					verifyButtonPermissions = nodeExtAttr.getVerifyButtonPermissions();
					displayBpmPath = nodeExtAttr.getDisplayBpmPath();
				}
			}
		}

		// Every built row gets a fresh id, and analysisNodeSync swaps in the stored id when the
		// row becomes an update.
		return new BpmNodeSyncPo(UniqueIdUtil.getId(), defId, nodeId, sendMessage, updateExecutor, displayPending, verifyButtonPermissions, displayBpmPath);
	}

	public boolean autoUpdateOrNot(List<Attribute> attributes) {
		// True when any attribute named autoUpdateExecutorSetting has exactly the value "Y"; an
		// empty list gives false.
		return attributes.stream().anyMatch(attribute -> attribute.getName().equals("autoUpdateExecutorSetting") && attribute.getValue().equals("Y"));
	}

	public String getSendMessageValue(List<Attribute> attributes) {
		// Returns the value of the first attribute named sendMessageExecutorChange. If there is no
		// such attribute, get(0) on the empty result throws IndexOutOfBoundsException.
		return attributes.stream().filter(attribute -> attribute.getName().equals("sendMessageExecutorChange")).collect(Collectors.toList()).get(0).getValue();
	}

	/**
	 * Each stored row is matched with the first new row that has the same node id. recordIds stops
	 * a node id from matching twice, so a second stored row for the same node is deleted. A
	 * matched pair is written only if one of the five settings differs; the new row then takes the
	 * stored id and tenant, so the update targets the existing record. For example, stored {n1,
	 * n2} and new {n1 with a changed sendMessage, n3} give update n1, delete n2, add n3.
	 */
	private void analysisNodeSync(List<BpmNodeSyncPo> newSyncPos, List<BpmNodeSyncPo> oldSyncPos, List<BpmNodeSyncPo> addPos, List<BpmNodeSyncPo> updatePos, List<String> deleteIds) {
		List<String> recordIds = new ArrayList<>();
		for (BpmNodeSyncPo oldSync : oldSyncPos) {
			boolean isDelete = true;
			String nodeId = oldSync.getNodeId();
			for (BpmNodeSyncPo newSync : newSyncPos) {
				if (newSync.getNodeId().equals(nodeId) && !recordIds.contains(newSync.getNodeId())) {
					recordIds.add(newSync.getNodeId());
					if (!newSync.getSendMessage().equals(oldSync.getSendMessage()) || !newSync.getUpdateExecutor().equals(oldSync.getUpdateExecutor()) || !newSync.getDisplayPending().equals(oldSync.getDisplayPending())
							|| !newSync.getDisplayBpmPath().equals(oldSync.getDisplayBpmPath()) || !newSync.getVerifyButtonPermissions().equals(oldSync.getVerifyButtonPermissions())) {
						newSync.setId(oldSync.getId());
						newSync.setTenantId(oldSync.getTenantId());
						updatePos.add(newSync);
					}
					isDelete = false;
					break;
				}
			}
			if (isDelete) {
				deleteIds.add(oldSync.getId());
			}
		}

		// New rows whose node id was never matched become inserts.
		for (BpmNodeSyncPo newSync : newSyncPos) {
			if (!recordIds.contains(newSync.getNodeId())) {
				addPos.add(newSync);
			}
		}
	}

	/**
	 * 复制节点同步信息
	 * @param oldDefId
	 * @param newDefId
	 */
	public void copyNodeSync(String oldDefId, String newDefId) {
		List<BpmNodeSyncPo> nodeSyncs = bpmNodeSyncRepository.findByDefId(oldDefId);
		if(BeanUtils.isEmpty(nodeSyncs)){
			return;
		}
		// The loaded objects are reused as the copies. Each gets a new id, the target definition
		// id and the current tenant, and the source definition's rows are left as stored.
		for (BpmNodeSyncPo nodeSync : nodeSyncs) {
			nodeSync.setId(UniqueIdUtil.getId());
			nodeSync.setDefId(newDefId);
			nodeSync.setTenantId(TenantContext.getCurrentTenantId());
		}
		this.createBatch(nodeSyncs);
	}
	
	/**
	 * 根据流程定义 删除节点同步信息
	 * @param defId
	 */
	public void deleteNodeSyncByDefId( String defId) {
		// Does nothing when the definition has no sync rows; otherwise all of them are deleted by
		// id in one call.
		List<BpmNodeSyncPo> nodeSyncs = bpmNodeSyncRepository.findByDefId(defId);
		if(BeanUtils.isEmpty(nodeSyncs)){
			return;
		}
		List<String> deleteIds=new ArrayList<>();
		for (BpmNodeSyncPo nodeSync : nodeSyncs) {
			deleteIds.add(nodeSync.getId());
		}
		this.deleteByIds(deleteIds.toArray(new String[0]));
	}
}
