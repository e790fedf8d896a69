/*
 * Spring service that answers process-definition queries and changes definition state. Reads of
 * stored definitions go to BpmDefineRepository, while parsed node, variable and business-object
 * data come from IBpmDefineReader, and saves and updates go through the BpmDefine domain object.
 * Suspending and recovering follow the same order: check the stored status, notify the engine
 * through NatProDefineService, persist the new status, then optionally cascade to each non-draft
 * instance. Batch variants split a comma-separated id list and run the single-id path for each id.
 */
package com.lc.ibps.bpmn.core.engine.def;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmOperUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultBpmDefineService implements BpmDefineService {
	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;
	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private BpmInst bpmInstDomain;
	@Resource
	@Lazy
	private BpmInstHis bpmInstHisDomain;
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	@Lazy
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	@Lazy
	private NatProDefineService natProDefineService;
	@Resource
	@Lazy
	private BpmProcInstService bpmProcInstService;
	@Resource
	@Lazy
	private BpmDefine bpmDefineDomain;

	@Override
	public IBpmDefine getBpmDefinitionByDefId(String defId) {
		// Lookup by id always passes needData=false; only the key overload lets the caller choose.
		return bpmDefineRepository.getByDefId(defId, false);
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefKey(String defKey) {
		return bpmDefineRepository.getByDefKey(defKey, false);
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean needData) {
		return bpmDefineRepository.getByDefKey(defKey, needData);
	}

	public boolean deploy(IBpmDefine bpmDefinition) {
		return bpmDefineDomain.deploy(bpmDefinition);
	}

	public boolean saveDraft(IBpmDefine bpmDefinition) {
		return bpmDefineDomain.saveDraft(bpmDefinition);
	}

	public IBpmNodeDefine getBpmNodeDef(String bpmnDefId, String nodeId) {
		// The engine-side bpmn definition id is first mapped to this system's defId, because the
		// reader is keyed by defId.
		String defId = bpmDefineRepository.getDefIdByBpmnDefId(bpmnDefId);
		return bpmDefineReader.getNode(defId, nodeId);
	}

	/**
	 * 根据流程定义ID和节点ID获取节点定义
	 */
	public IBpmNodeDefine getBpmNodeDefByDefIdNodeId(String procDefId, String nodeId) {
		// Takes the defId directly, skipping the mapping step used by getBpmNodeDef.
		return bpmDefineReader.getNode(procDefId, nodeId);
	}

	public IBpmNodeDefine getStartBpmNodeDef(String defId) {
		List<IBpmNodeDefine> bpmNodeDefs = getAllBpmNodeDefs(defId);
		// The start node is the first node of type start; a definition without one yields null.
		return bpmNodeDefs.stream().filter(node -> NodeType.START.equals(node.getType())).findFirst().orElse(null);
	}

	public List<IBpmNodeDefine> getEndNode(String defId) {

		List<IBpmNodeDefine> endNodeDefs = new ArrayList<IBpmNodeDefine>();

		List<IBpmNodeDefine> bpmNodeDefs = this.getAllBpmNodeDefs(defId);

		for (IBpmNodeDefine bpmNodeDef : bpmNodeDefs) {
			// End nodes are those with no outgoing nodes, so the result can hold several nodes or
			// be empty.
			if (bpmNodeDef.getOutgoingNodeList().size() == 0) {
				endNodeDefs.add(bpmNodeDef);
			}
		}

		return endNodeDefs;
	}

	public List<IBpmNodeDefine> getAllBpmNodeDefs(String defId) {
		return bpmDefineReader.findNode(defId);
	}

	public IBpmProcDefine<IBpmProcExtendDefine> getBpmProcessDef(String bpmnDefId) {
		return null;
	}

	public boolean hasExternalSubprocess(String defId) {
		return false;
	}

	public boolean removeBpmDefinition(String defId) {
		return false;
	}

	public boolean disabledBpmDefinition(String defId) {
		return false;
	}

	public boolean disabledBpmDefinitionInst(String defId) {
		return false;
	}

	public boolean enabledBpmDefinition(String defId) {
		return false;
	}

	public boolean updateBpmDefinition(IBpmDefine bpmDefinition) {
		return bpmDefineDomain.update(bpmDefinition);
	}

	public boolean updateTreeType(String defId, String typeId) {
		// The domain update works on a list of ids, so the single id is wrapped; the method
		// returns true whenever no exception is thrown.
		List<String> defIds = new ArrayList<String>();
		defIds.add(defId);
		bpmDefineDomain.updateDefineType(typeId, defIds);
		return true;
	}

	public List<IBpmDefine> getAllVersions(String defId) {
		return null;
	}

	public List<IBpmDefine> getAllHistoryVersions(String defId) {
		return null;
	}

	public List<IBpmDefine> getAll(QueryFilter queryFilter) {
		return null;
	}

	public List<IBpmDefine> getProcessDefinitionByUserId(String userId) {
		return null;
	}

	public List<IBpmDefine> getProcessDefinitionByUserId(String userId, QueryFilter queryFilter) {
		return null;
	}

	public String getDesignFile(String defId) {
		return null;
	}

	public String getBpmnFile(String defId) {
		return null;
	}

	public List<IBpmDefine> getByType(String typeId) {
		return null;
	}

	public List<IBpmDefine> getByType(String typeId, Page page) {
		return null;
	}

	public List<IBpmDefine> getByType(String typeId, QueryFilter filter) {
		return null;
	}

	public boolean isDefCodeExist(String defCode) {
		return false;
	}

	public String getDefIdByBpmnDefId(String bpmnDefId) {
		return bpmDefineRepository.getDefIdByBpmnDefId(bpmnDefId);
	}

	public String getBpmnXmlByBpmnDefId(String bpmnDefId) {
		return null;
	}

	public String getBpmnXmlByDeployId(String deployId) {
		return null;
	}

	public List<IBpmVariableDefine> getVariableDefs(String defId) {
		return this.getVariableDefs(defId, null);
	}

	public List<IBpmVariableDefine> getVariableDefs(String defId, String nodeId) {
		// Node-level variables win; when nodeId is empty or the node defines none, the
		// process-wide list is used, so a node without its own variables returns the whole
		// process's variables.
		List<IBpmVariableDefine> varList = null;

		// An empty defId returns null rather than an empty list.
		if (StringUtil.isEmpty(defId)) {
			return varList;
		}

		// The cast expects the reader to return a definition whose extension is
		// BpmProcExtendDefine.
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = (IBpmProcDefine<BpmProcExtendDefine>) bpmDefineReader.getBpmProcDefine(defId);

		if (StringUtil.isNotEmpty(nodeId)) {
			varList = bpmProcessDef.getBpmProcExtendDefine().getVarList(nodeId);
		}

		if (BeanUtils.isEmpty(varList)) {
			varList = bpmProcessDef.getBpmProcExtendDefine().getVarList();
		}

		return varList;
	}

	public void switchMainVersion(String defId) {

	}

	public void cleanData(String defId) {
		BpmDefinePo bpmDefine = bpmDefineRepository.get(defId);
		// Data can only be cleaned when the definition's test status is "test"; any other value
		// throws ProcessDefException.
		if (!"test".equals(bpmDefine.getTestStatus()))
			throw new ProcessDefException("非测试状态的流程不能清除数据");

		// 清除流程实例
		this.bpmInstDomain.removeTestInstByDefKey(bpmDefine.getDefKey());
		// Test instances are removed by definition key from both the running and the history
		// store, so they are cleared across every version sharing that key.
		this.bpmInstHisDomain.removeTestInstByDefKey(bpmDefine.getDefKey());

		// Logged as CLEAN_DATA under the current user with empty content.
		BpmOperUtil.saveDefineLog(BpmOperTypeEnum.CLEAN_DATA, ContextUtil.getCurrentUserId(), "", defId);

	}

	@Override
	public IBpmDefine getByBpmnDefId(String bpmnDefId) {
		return bpmDefineRepository.getByBpmnDefId(bpmnDefId);
	}

	public ProcBoDefine getProcBoDefineByDefId(String defId) {
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = (IBpmProcDefine<BpmProcExtendDefine>) bpmDefineReader.getBpmProcDefine(defId);
		// The business-object binding comes from the parsed extension, not from the stored row.
		return bpmProcessDef.getBpmProcExtendDefine().getBoDefine();
	}

	public void importBpm(String unZipFilePath, String curUserId) {
		bpmDefineDomain.importBpm(unZipFilePath, curUserId);
	}

	public boolean suspendProcDefById(String processDefinitionId, boolean suspendProcessInstances, Date suspensionDate) {
		//1 check define status
		BpmDefinePo define=bpmDefineRepository.get(processDefinitionId);
		// Checks run in order: a missing definition, then draft, then already suspended; each
		// raises a BaseException with its own code.
		if(BeanUtils.isEmpty(define)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getText());
		}
		else if("draft".equals(define.getStatus())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getText());
		}else if ("suspend".equals(define.getStatus())) {
			// The name is bracketed, e.g. "[Leave]", and formatted into the message text as well
			// as passed as its argument.
			String name=StringUtil.build("[",define.getName(),"]");
			throw new BaseException(StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getCode(),
					String.format(StateEnum.EXCEPTION_SPI_BPMN_HANG_CANNOT_REPEAT_OPERATION.getText(), name),
					name);
		}
		//2 nat callback
		this.natProDefineService.suspendProcessDefinitionById(define.getBpmnDefId(), suspendProcessInstances, suspensionDate);
		//3 update define status.
		define.setStatus("suspend");
		// The new status is saved only after the engine call, so an engine failure leaves the
		// stored status unchanged.
		this.bpmDefineDomain.update(define);
		//4 suspend procInst if need.
		if(suspendProcessInstances) {
			// The cascade covers every instance of this definition; draft instances are skipped
			// and the rest are suspended with the reason "级联操作".
			List<BpmInstPo> instList = bpmInstRepository.findByDefId(processDefinitionId);
			if(BeanUtils.isNotEmpty(instList)) {
				for(BpmInstPo inst : instList) {
					if(!ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())) {
						this.bpmProcInstService.suspendProcInst(inst.getId(), inst.getBpmnInstId(), suspendProcessInstances, "级联操作");
					}
				}
			}
		}
		return true;
	}

	public boolean batchSuspendProcDefById(String processDefinitionIds, boolean suspendProcessInstances, Date suspensionDate) {
		// Commons Lang split drops empty tokens, so "a,,b" yields two ids; the first id that fails
		// throws and stops the remaining ids.
		String[] ids = StringUtils.split(processDefinitionIds, ",");
		for (String processDefinitionId : ids) {
			this.suspendProcDefById(processDefinitionId, suspendProcessInstances, suspensionDate);
		}
		return true;
	}
	
	public boolean recoverProcDefById(String processDefinitionId, boolean activateProcessInstances, Date activationDate) {
		//1.check define status
		BpmDefinePo define=bpmDefineRepository.get(processDefinitionId);
		if(BeanUtils.isEmpty(define)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getText());
		}
		else if("draft".equals(define.getStatus())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DRAFT_DOES_NOT_OPERATE.getText());
		}else if (!"suspend".equals(define.getStatus())) {
			String name=StringUtil.build("[",define.getName(),"]");
			throw new BaseException(StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getCode(), 
					String.format(StateEnum.EXCEPTION_SPI_BPMN_NOT_HANG_CANNOT_RESTORE.getText(), name), 
					name);
		}
		//2 nat callback
		this.natProDefineService.activateProcessDefinitionById(define.getBpmnDefId(), activateProcessInstances, activationDate);
		//3 update define status
		define.setStatus("deploy");
		this.bpmDefineDomain.update(define);
		//4 activate procInst if need.
		if(activateProcessInstances) {
			List<BpmInstPo> instList = bpmInstRepository.findByDefId(processDefinitionId);
			if(BeanUtils.isNotEmpty(instList)) {
				for(BpmInstPo inst : instList) {
					if(!ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())) {
						this.bpmProcInstService.recoverProcInst(inst.getId(), inst.getBpmnInstId(), activateProcessInstances, "级联操作");
					}
				}
			}
		}
		return true;
	}

	public boolean batchRecoverProcDefById(String processDefinitionIds, boolean activateProcessInstances, Date activationDate) {
		String[] ids = StringUtils.split(processDefinitionIds, ",");
		for (String processDefinitionId : ids) {
			this.recoverProcDefById(processDefinitionId, activateProcessInstances, activationDate);
		}
		return true;
	}

	public boolean isSuspendByInstById(String processDefId) {
		// An empty id is rejected before the repository is queried, so the caller gets an id-empty
		// error rather than a not-found error.
		if(StringUtil.isEmpty(processDefId)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getText());
		}else{
			BpmDefinePo define=bpmDefineRepository.get(processDefId);
			if(BeanUtils.isEmpty(define)) {
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getCode(),StateEnum.ERROR_BPMN_DEFINITION_DOES_NOT_EXIST.getText());
			}
			return "suspend".equals(define.getStatus());
		}
	}

	public String query(QueryFilter queryFilter, String userId, boolean isSuper) {
		List<BpmDefinePo> list=bpmDefineRepository.query(queryFilter, userId, isSuper);
		// The result is the list's toString text, or null when nothing matches.
		return BeanUtils.isEmpty(list)?null:list.toString();
	}

	public void updateBoInfo() {
		// Copies each definition's business-object key and version from its parsed definition onto
		// the stored row, one update per definition.
		List<BpmDefinePo> allDefine=bpmDefineRepository.findAll();
		if(BeanUtils.isEmpty(allDefine)) return;
		
		ProcBoDefine boDefine=null;
		
		for(BpmDefinePo define : allDefine) {
			boDefine=this.getProcBoDefineByDefId(define.getDefId());
			// Definitions with no business-object binding or a blank key are skipped and left
			// unchanged.
			if(BeanUtils.isEmpty(boDefine) || StringUtil.isBlank(boDefine.getKey())) continue;
			
			define.setBoCode(boDefine.getKey());
			define.setBoVersion(boDefine.getVersion());
			
			bpmDefineDomain.update(define);
		}
	}

	public List<IBpmDefine> findByBoCodes(String ... codes) {
		return this.transfer(bpmDefineRepository.findByBoCodes(codes));
	}
	
	/**
	 * Widens persistence rows to IBpmDefine; a null or empty input gives an empty list, never
	 * null.
	 */
	private List<IBpmDefine> transfer(List<BpmDefinePo> bpmDefines){
		List<IBpmDefine> result=new ArrayList<>();
		if(BeanUtils.isEmpty(bpmDefines)) return result;
		
		for(BpmDefinePo po : bpmDefines) {
			result.add(po);
		}
		return result;
	}

	public List<IBpmDefine> findByBoCodeVersion(String code, int version) {
		// Same conversion as findByBoCodes, filtered by both code and version.
		return this.transfer(bpmDefineRepository.findByBoCodeVersion(code, version));
	}
	
}
