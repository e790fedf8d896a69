/*
 * Records the start of a process instance, either a top-level start or a sub-process launched from
 * a parent instance. BpmnContextUtil.getCommuVars() decides the path: null means a top-level
 * start, anything else carries the parent's variables. A top-level start writes a start approval
 * record, turns the form's seal file and attachment fields into attachment rows, and logs START. A
 * sub-process start persists a new instance row copied partly from the parent, registers a new
 * action command for it, rewrites the shared variable map with the child's ids, and then writes
 * the approval record and a CALL_START log.
 */
package com.lc.ibps.bpmn.listener;

import com.google.common.collect.Lists;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.ProcStartEvent;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstAttachment;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 处理说明：流程发起事件监听
 * </pre>
 */
@Service
public class ProcStartEventListener implements ApplicationListener<ProcStartEvent>, Ordered {
	private final static Logger LOGGER = LoggerFactory.getLogger(ProcStartEventListener.class);
	@Resource
	@Lazy
	private BpmBusRelRepository bpmBusRelRepository;
	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	@Lazy
	private BpmApprove bpmApprove;
	@Resource
	@Lazy
	private BpmInst bpmInst;
	@Resource
	@Lazy
	private BpmInstAttachment bpmInstAttachment;
	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;

	@Override
	public void onApplicationEvent(ProcStartEvent ev) {
		// The event source is the engine execution, and its "instanceId_" variable identifies the
		// instance being started.
		BpmDelegateExecution execution = (BpmDelegateExecution)ev.getSource();

		// 当前的流程实例ID
		String currentProcInstId = (String)execution.getVariable("instanceId_");

		// Only a parent process calling into a sub-process supplies these variables, so null here
		// selects the top-level path.
		Map<String, Object> commuVars = BpmnContextUtil.getCommuVars();

		// 主流程发起
		if(commuVars == null){
			// 添加审批记录。
			createApprove(execution, currentProcInstId, null);

			// The command registered for this instance carries the already built BpmInstPo under
			// "processInstance", which the attachment rows and the log below rely on.
			ActionCmd actionCmd = BpmnContextUtil.getActionCmd(currentProcInstId);
			BpmInstPo instance = (BpmInstPo)actionCmd.getVar("processInstance");

			IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef=bpmDefineReader.getBpmProcDefine(instance.getProcDefId());//流程定义模型
			ProcBoDefine boDefine = bpmProcessDef.getBpmProcExtendDefine().getBoDefine();
			// Attachments are gathered only when the definition binds a data object whose save
			// type is anything other than "none".
			if(BeanUtils.isNotEmpty(boDefine) && !"none".equals(boDefine.getSaveType())){
				String boKey=boDefine.getKey();//数据模型key
				Map<String, DataObjectModel> boInstDataMap=actionCmd.getBoInstDataMap();
				DataObjectModel dataObjectModel = boInstDataMap.get(boKey);//数据模型数据map
				if(BeanUtils.isNotEmpty(dataObjectModel)){
					// The collected rows are saved in one batch at the end, and the list may stay
					// empty when neither form field is filled.
					List<BpmInstAttachmentPo> bpmInstAttachmentPos = Lists.newArrayList();

					//获取发起事项上传的审批文件和公章
					String sqwjid = dataObjectModel.getString("sqwjid");

					// A non-blank "sqwjid" adds exactly one row, flagged with seal "Y" to tell it
					// apart from ordinary attachments.
					if(StringUtil.isNotBlank(sqwjid)){
						BpmInstAttachmentPo spwjBpmInstAttachmentPo = new BpmInstAttachmentPo();
						spwjBpmInstAttachmentPo.setAttachmentId(sqwjid);
						spwjBpmInstAttachmentPo.setSeal("Y");
						spwjBpmInstAttachmentPo.setInstId(instance.getId());
						bpmInstAttachmentPos.add(spwjBpmInstAttachmentPo);
					}

					//获取发起事项上传的附件
					String attachments = dataObjectModel.getString("fjxx");
					// A valid JSON array, or any text wrapped in square brackets, is read as a
					// list of objects. Escaped quotes are unescaped first, so [{\"Id\":\"a1\"}]
					// becomes [{"Id":"a1"}] before parsing.
					if(StringUtil.isNotBlank(attachments) && (JacksonUtil.isJsonArray(attachments) || (attachments.startsWith("[") && attachments.endsWith("]")))){
						attachments = attachments.replaceAll("\\\\\"","\"");
						List<Map> jsonArray = JacksonUtil.getDTOList(attachments, Map.class);
						for (Map map : jsonArray) {
							BpmInstAttachmentPo bpmInstAttachmentPo = new BpmInstAttachmentPo();
							// "Id" is read without a null check, so each element must carry it.
							bpmInstAttachmentPo.setAttachmentId(map.get("Id").toString());

							Object fl = map.get("Fl");
							bpmInstAttachmentPo.setTypeName(Objects.nonNull(fl) ? fl.toString() : null);

							Object flxh = map.get("Flxh");
							// A present "Flxh" is parsed with Short.valueOf, so it must be a whole
							// number within short range. An absent one gives sn 0.
							bpmInstAttachmentPo.setSn(Objects.nonNull(flxh) ? Short.valueOf(flxh.toString()) : 0);

							bpmInstAttachmentPo.setSeal("N");//非公章
							bpmInstAttachmentPo.setInstId(instance.getId());
							bpmInstAttachmentPos.add(bpmInstAttachmentPo);
						}
					}else if(StringUtil.isNotBlank(attachments) && JacksonUtil.isNotJsonArray(attachments)){
						// Plain text that is not a JSON array is treated as comma-separated ids,
						// so "a1,a2" gives two rows without type or order.
						String[] attachmentIds = attachments.split(",");
						for (String s : attachmentIds) {
							BpmInstAttachmentPo bpmInstAttachmentPo = new BpmInstAttachmentPo();
							bpmInstAttachmentPo.setAttachmentId(s);
							bpmInstAttachmentPo.setSeal("N");//非公章
							bpmInstAttachmentPo.setInstId(instance.getId());
							bpmInstAttachmentPos.add(bpmInstAttachmentPo);
						}
					}

					//保存流程实例附件数据
					bpmInstAttachment.createBatchs(bpmInstAttachmentPos);
				}
			}

			// 记录日志
			saveLog(instance, BpmOperTypeEnum.START, actionCmd.getCurUser());
			// The top-level path ends here, and everything below applies only to a sub-process
			// started from a parent.
			return;
		}

		// 父流程实例ID
		String parentProcInstId = (String)commuVars.get("instanceId_");
		// The parent's command supplies the data mode, transit variables, identities and variables
		// that the child inherits.
		BaseActionCmd baseCmd = (BaseActionCmd)BpmnContextUtil.getActionCmd(parentProcInstId);

		// 从通信变量中获取当前用户：curUser
		String userId = commuVars.get("curUser").toString();
		// 创建实例
		BpmInstPo instance = createInstance(baseCmd, execution, commuVars, userId);
		// 转换流程命令
		convertCmd(baseCmd, parentProcInstId, instance, commuVars);

		// The same map passed to createInstance is now repointed at the child, with "instanceId_"
		// changing from the parent id to the new child id.
		commuVars.put("parentInstanceId_", parentProcInstId);// 添加父流程实例ID
		commuVars.put("instanceId_", instance.getId());

		commuVars.put("processDefId_", instance.getProcDefId());
		commuVars.put("flowKey_", instance.getProcDefKey());

		// Pushes the rewritten ids into the child execution, so later engine steps see the child's
		// instance, definition and key.
		execution.setVariables(commuVars);

		// 添加审批记录。
		createApprove(execution, instance.getId(), parentProcInstId);

		// 记录日志
		saveLog(instance, BpmOperTypeEnum.CALL_START, baseCmd.getCurUser());
	}

	/**
	 * Builds the child's action command from the parent's and publishes it through
	 * BpmnContextUtil.setActionCmd, where later listeners look it up by instance id.
	 */
	private void convertCmd(BaseActionCmd baseCmd, String parentProcInstId, BpmInstPo instance, Map<String, Object> commuVars) {
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setInstId(instance.getId());
		// The parent's transit variables come first, so the child's own "processInstance" and
		// "isSubProcess_" entries replace the parent's.
		cmd.putTransitVars(baseCmd.getTransitVars());
		cmd.addTransitVars("processInstance", instance);
		cmd.addTransitVars("isSubProcess_", true);

		BpmIdentity identity = (BpmIdentity)commuVars.get("assignee");
		// "subProcessUsers_" always holds a list: one entry when an "assignee" identity was
		// passed, otherwise empty.
		cmd.addTransitVars("subProcessUsers_", (BeanUtils.isNotEmpty(identity)) ? Lists.newArrayList(identity) : Lists.newArrayList());

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("baseCmd.getBpmIdentities ==> {}", baseCmd.getBpmIdentities());
		}
		cmd.setBpmIdentities(baseCmd.getBpmIdentities());

		cmd.setVariables(baseCmd.getVariables());
		cmd.setSysAlias(instance.getSysAlias());
		cmd.setSummary(instance.getSummary());
		cmd.setBizForm(instance.getBizForm());

		// The command already holds the child instance id from setInstId, so the registration is
		// tied to the child.
		BpmnContextUtil.setActionCmd(cmd);
	}

	/**
	 * Creates and persists the child BpmInstPo with a fresh unique id. Definition fields come from
	 * the BPMN definition id of the execution, and biz form, summary, system alias and system name
	 * are copied from the parent row.
	 */
	private BpmInstPo createInstance(BaseActionCmd baseCmd, BpmDelegateExecution execution, Map<String, Object> commuVars, String userId) {
		String businessKey = (String)commuVars.get("businessKey_");
		String parentProcInstId = (String)commuVars.get("instanceId_");
		String subject = (String)commuVars.get("subject_");

		// The parent must already exist in the repository, because its fields are read below
		// without a null check.
		BpmInstPo parentInstance = bpmInstRepository.get(parentProcInstId);

		String bpmnDefId = execution.getBpmnDefId();// BPMN定义ID

		IBpmDefine bpmDefine = bpmDefineRepository.getByBpmnDefId(bpmnDefId);

		BpmInstPo instance = new BpmInstPo();

		instance.setId(UniqueIdUtil.getId());
		instance.setParentInstId(parentProcInstId);
		instance.setProcDefId(bpmDefine.getDefId());
		instance.setProcDefKey(bpmDefine.getDefKey());
		instance.setBpmnDefId(bpmDefine.getBpmnDefId());
		instance.setProcDefName(bpmDefine.getName());
		instance.setDataMode(baseCmd.getDataMode());
		// 添加表单类型和表单
		instance.setFormType(String.valueOf(commuVars.get("form_type_")));
		instance.setFormKey(String.valueOf(commuVars.get("form_identity_")));
		instance.setBpmnInstId(execution.getBpmnInstId());
		instance.setBizKey(businessKey);

		// Only a definition whose test status is "run" marks the instance as formal "Y", and every
		// other status gives "N".
		if("run".equals(bpmDefine.getTestStatus())){
			instance.setIsFormmal("Y");
		}else{
			instance.setIsFormmal("N");
		}

		instance.setSubject(subject);
		instance.setBizForm(parentInstance.getBizForm());
		instance.setSummary(parentInstance.getSummary());
		instance.setSysAlias(parentInstance.getSysAlias());
		instance.setSysName(parentInstance.getSysName());
		instance.setCreateBy(userId);

		instance.setCreateTime(new Date());

		instance.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
		bpmInst.create(instance);

		return instance;
	}

	/**
	 * 添加审批记录
	 */
	private void createApprove(BpmDelegateExecution execution, String procInstId, String parentProcInstId) {
		// Writes an automatic approval row for the fixed node "startNode". supInstId is null on a
		// top-level start and holds the parent id for a sub-process.
		BpmApprovePo bpmApprovePo = BpmApprovalUtil.buildAutoBpmApproval(execution, procInstId, "startNode", "发起节点");
		bpmApprovePo.setStatus(NodeStatus.START.getKey());
		bpmApprovePo.setOpinion(NodeStatus.START.getValue());
		bpmApprovePo.setSupInstId(parentProcInstId);

		bpmApprove.create(bpmApprovePo);
	}

	/**
	 * 添加操作日志。
	 */
	private void saveLog(BpmInstPo instance, BpmOperTypeEnum operType, String curUser) {
		// BpmOperLogBuilder turns the instance, operation type and user into a log entry, which
		// BpmUtil then stores.
		BpmUtil.createBpmOperLog(BpmOperLogBuilder.build(instance, operType, curUser));
	}

	/**
	 * Spring calls ordered listeners for the same event from lower to higher values.
	 */
	@Override
	public int getOrder() {
		// TaskNotifyEventListener uses order 5 too.
		return 5;
	}
}
