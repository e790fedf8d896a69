/*
 * Sends the messages for a task event. The instance is looked up from the action command
 * registered for the event's process instance. BpmUtil.getNotifyType is asked for the channel
 * configured on that definition and node, and a blank result means nothing is sent. Shared
 * template variables are filled in, then the action type picks the message. The new-message switch
 * chooses between FwNotifyUtil and NotifyUtil, and while it is on, process end and the remaining
 * actions send nothing. Delegated approvals always go through NotifyUtil.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.FwMessageType;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.event.TaskNotifyEvent;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.FwNotifyUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 处理说明：任务事件监听事件实现<br/>
 * </pre>
 */
@Service
public class TaskNotifyEventListener implements ApplicationListener<TaskNotifyEvent>,Ordered {
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Autowired
	@Lazy
	private IPartyUserService partyUserService;
	/**
	 * Property bpm.message.new-open defaults to true, which selects FwNotifyUtil for approval and
	 * reject messages.
	 */
	@Value("${bpm.message.new-open:true}")
	private boolean isNewMessageOpen;
	
	@Override
	public int getOrder() {
		return 5;
	}
	
	@Override
	public void onApplicationEvent(TaskNotifyEvent ev) {
		NotifyTaskModel model = (NotifyTaskModel)ev.getSource();
		
		ActionType actionType = model.getActionType();
		
		String procInstId = model.getProcInstId();
		// The command registered for this process instance identifies the instance and may carry
		// it as a transit variable.
		ActionCmd taskCmd = BpmnContextUtil.getActionCmd(procInstId);
		
		IBpmProcInst bpmInst = bpmInstRepository.get(taskCmd.getInstId());
		// Falls back to the "processInstance" transit variable when the repository returns
		// nothing. ProcStartEventListener.convertCmd places the new child instance there.
		if(BeanUtils.isEmpty(bpmInst)){
			bpmInst = taskCmd.getTransitVars("processInstance");
		}
		// 获取流程定义的消息类型。
		String notifyType = BpmUtil.getNotifyType(bpmInst.getProcDefId(), model.getNodeId());
		if(StringUtil.isBlank(notifyType)){
			return;
		}

		// 这里设置变量
		String baseUrl = AppUtil.getProperty(TemplateVar.BASE_URL.getKey());
		String wechatBaseUrl = AppUtil.getProperty(TemplateVar.WECHAT_BASE_URL.getKey());
		String dingTalkBaseUrl = AppUtil.getProperty(TemplateVar.DINGTALK_BASE_URL.getKey());

		// The task subject is filled with the instance subject, the same value as INST_SUBJECT.
		model.addVars(TemplateVar.BASE_URL.getKey(), baseUrl)
				.addVars(TemplateVar.INST_SUBJECT.getKey(), bpmInst.getSubject())
				.addVars(TemplateVar.INST_ID.getKey(), bpmInst.getId())
				.addVars(TemplateVar.TASK_SUBJECT.getKey(), bpmInst.getSubject())
				.addVars(TemplateVar.TASK_ID.getKey(), model.getTaskId())
				.addVars(TemplateVar.CAUSE.getKey(), model.getOpinion())
				.addVars(TemplateVar.WECHAT_BASE_URL.getKey(), wechatBaseUrl)
				.addVars(TemplateVar.DINGTALK_BASE_URL.getKey(), dingTalkBaseUrl)
				.addVars(TemplateVar.ACCESS_TOKEN.getKey(), ContextUtil.getCurrentAccessToken())
				.addVars(TemplateVar.SYSTEM_ID.getKey(), ContextUtil.getCurrentSystemId())
				.addVars(TemplateVar.TENANT_ID.getKey(), TenantContext.getCurrentTenantId());
		
		// Recipients given by the event, used for every path except delegation, which builds its
		// own lists.
		List<Map<String,String>> identitys = model.getIdentitys();
		if(ActionType.APPROVE.equals(actionType)){//审批
			if(model.isAgent()){
				handAgent(model, notifyType);
			}else{
                // Non-delegated approval goes to FwNotifyUtil with only the task id when the
                // switch is on, and otherwise to the template-based sender.
                if (this.isNewMessageOpen) {
                    FwNotifyUtil.notifyNormal(FwMessageType.BPMN_APPROVAL.getKey(), model.getTaskId(), identitys);
                } else {
                    NotifyUtil.notify(notifyType, TemplateType.BPMN_APPROVAL.getKey(), model, identitys);
                }
            }
		}else if(ActionType.REJECT.equals(actionType) || ActionType.REJECT_TO_START.equals(actionType) || ActionType.REJECT_TO_PREVIOUS.equals(actionType)){//驳回、驳回发起人、驳回上一步
            if (this.isNewMessageOpen) {
                FwNotifyUtil.notifyNormal(FwMessageType.BPMN_BACK.getKey(), model.getTaskId(), identitys);
            } else {
                NotifyUtil.notify(notifyType, TemplateType.BPMN_BACK.getKey(), model, identitys);
            }
		}else if (ActionType.OTHER.equals(actionType)) {//流程结束
		    if (!this.isNewMessageOpen) {
                NotifyUtil.notify(notifyType, TemplateType.PROCESS_END.getKey(), model, identitys);
            }
		}else {//其他情况(比如召回)
            if (!this.isNewMessageOpen) {
                NotifyUtil.notify(notifyType, TemplateType.BPMN_RECOVER.getKey(), model, identitys);
            }
		}
	}

	/**
	 * Sends two messages: BPMN_AGENT to the agent, then BPMN_DELEGATE to the delegator, each to a
	 * single "employee" recipient. The model's identitys are replaced each time, so they end as
	 * the delegator's list. The "agent" variable is set first, so the second message carries both
	 * "agent" and "delegate".
	 */
	private void handAgent(NotifyTaskModel model, String notifyType) {
		// 委托执行
		String agent = model.getAgent();
		User agentUser = null;
		APIResult<PartyUserPo> userResult = partyUserService.get(agent);
		// A failed agent lookup throws with the service's state and cause, and the delegator is
		// then never notified.
		if(userResult.isSuccess()){
			agentUser = userResult.getData();
			model.addVars("agent", agentUser.getFullname());
			List<Map<String,String>> aidentitys = new ArrayList<Map<String,String>>();
			Map<String,String> areceiverMap = new HashMap<String, String>();
			areceiverMap.put("id",agentUser.getUserId());
			areceiverMap.put("name", agentUser.getFullname());
			areceiverMap.put("type", "employee");
			aidentitys.add(areceiverMap);
			model.setIdentitys(aidentitys);
			NotifyUtil.notify(notifyType, TemplateType.BPMN_AGENT.getKey(), model, aidentitys);
		}else{
			throw new NotRequiredI18nException(userResult.getState(), userResult.getCause());
		}
		
		// 委托人
		String delegator = model.getDelegator();
		User delegatorUser = null;
		APIResult<PartyUserPo> delegatorUserResult = partyUserService.get(delegator);
		// A failed lookup throws after the agent message has already been sent.
		if(delegatorUserResult.isSuccess()) {
			delegatorUser = delegatorUserResult.getData();
			model.addVars("delegate", delegatorUser.getFullname());
			List<Map<String, String>> didentitys = new ArrayList<Map<String, String>>();
			Map<String, String> dreceiverMap = new HashMap<String, String>();
			dreceiverMap.put("id", delegatorUser.getUserId());
			dreceiverMap.put("name", delegatorUser.getFullname());
			dreceiverMap.put("type", "employee");
			didentitys.add(dreceiverMap);
			model.setIdentitys(didentitys);
			NotifyUtil.notify(notifyType, TemplateType.BPMN_DELEGATE.getKey(), model, didentitys);
		} else {
			throw new NotRequiredI18nException(delegatorUserResult.getState(), delegatorUserResult.getCause());
		}
	}
	
}
