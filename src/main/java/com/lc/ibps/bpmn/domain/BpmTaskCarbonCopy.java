/*
 * Records carbon copies sent to receivers at a process node and lets a receiver mark one as read.
 * carbonCopy builds one unread row for each receiver in the notify settings. Each row holds
 * details copied from the process instance, the acting user from the command, and the given node
 * id and name. The rows are saved in one batch. read changes only the read flag of one record.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskCarbonCopyDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskCarbonCopyQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
  * <pre>
 * 描述：领域模型
 * </pre>
 */
@Service
public class BpmTaskCarbonCopy extends AbstractDomain<String,BpmTaskCarbonCopyPo>{
	private static final long serialVersionUID = 8935623307248542895L;
	@Resource
	@Lazy
	private BpmTaskCarbonCopyDao bpmTaskCarbonCopyDao;
	@Resource
	@Lazy
	private BpmTaskCarbonCopyQueryDao bpmTaskCarbonCopyQueryDao;

	@Override
	protected void init() {

	}

	@Override
	public Class<BpmTaskCarbonCopyPo> getPoClass() {
		return BpmTaskCarbonCopyPo.class;
	}

	@Override
	protected IQueryDao<String,BpmTaskCarbonCopyPo> getInternalQueryDao() {
		return bpmTaskCarbonCopyQueryDao;
	}

	@Override
	protected IDao<String, BpmTaskCarbonCopyPo> getInternalDao() {
		return bpmTaskCarbonCopyDao;
	}

	/**
	 * Builds an object holding only the id and the "Y" flag and passes it to update, without
	 * loading the stored record first.
	 */
	public void read(String id) {
		BpmTaskCarbonCopyPo po=new BpmTaskCarbonCopyPo();
		po.setId(id);
		po.setRead("Y");
		this.update(po);
	}

	public void carbonCopy(ActionCmd cmd, BpmInstPo instance, BpmOperNotifyPo notifyPo, String nodeId, String nodeName) {
		// Returns when there is no notify setting or it has no receivers. The command and instance
		// are not checked and are read for every receiver.
		if(BeanUtils.isEmpty(notifyPo)||BeanUtils.isEmpty(notifyPo.getBpmOperNotifyRecerPoList())){
			return;
		}
		List<BpmTaskCarbonCopyPo> bpmTaskCarbonCopyPos=new ArrayList<>();
		List<BpmOperNotifyRecerPo> notifyRecerPos=notifyPo.getBpmOperNotifyRecerPoList();
		for(BpmOperNotifyRecerPo notifyRecerPo:notifyRecerPos){
			// Makes one row per receiver entry, so a receiver listed twice gets two rows.
			BpmTaskCarbonCopyPo po=new BpmTaskCarbonCopyPo();
			po.setProcInstId(instance.getId());
			// The executor is the current user taken from the command, the person whose action
			// sent the copy.
			po.setExecutorId(cmd.getCurUser());
			po.setExecutorName(cmd.getCurUserName());
			// New copies start unread ("N"); read later sets the flag to "Y".
			po.setRead("N");
			po.setReceiverId(notifyRecerPo.getReceiverId());
			po.setBizForm(instance.getBizForm());
			po.setSysAlias(instance.getSysAlias());
			po.setSysName(instance.getSysName());
			po.setSummary(instance.getSummary());
			po.setProcInstSubject(instance.getSubject());
			po.setProcDefId(instance.getProcDefId());
			po.setProcDefKey(instance.getProcDefKey());
			po.setProcDefName(instance.getProcDefName());
			po.setNodeId(nodeId);
			po.setNodeName(nodeName);
			bpmTaskCarbonCopyPos.add(po);
		}
		// Saves every row in one inserting call.
		this.createBatch(bpmTaskCarbonCopyPos);
	}
}
