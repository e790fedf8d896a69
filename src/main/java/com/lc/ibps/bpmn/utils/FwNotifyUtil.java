/*
 * Sends workflow notification messages through the message-template service and records who
 * received carbon-copy notices. notifyNormal and notifySpecial build a variable map, then pass it
 * to sendMsg, which picks a template code from the message type and sends one message per
 * recipient identity. For carbon copies, carbonCopyResolution finds the notify plugin context on
 * the node or the process, and carbonCopyCalcAndSetting works out recipients for each end-event
 * notify item. It sends to them and stores them as unread receiver records on the notify entity.
 * assigneeNotify sends approval notices for tasks whose assignees were just added.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.fw.utils.FwMessageUtil;
import com.lc.ibps.bpmn.api.constant.EventType;
import com.lc.ibps.bpmn.api.constant.FwMessageType;
import com.lc.ibps.bpmn.api.constant.TemplateVar;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.IUserPluginQueryHelper;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;
import com.lc.ibps.bpmn.plugin.execution.procnotify.def.ProcNotifyPluginDefine;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyItem;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FwNotifyUtil {
	protected static Logger logger = LoggerFactory.getLogger(FwNotifyUtil.class);
	/**
	 * 按流程步骤对应的模板发送消息
	 * @param typeKey
	 * @param taskId
	 * @param bpmIdentities
	 */
	public static void notifyNormal(String typeKey,String taskId,List<Map<String,String>> bpmIdentities){
		// Any failure in building or sending, including the IOException that sendMsg declares, is
		// rethrown wrapped in a BaseException.
		try{
			Map<String, String> messageVariables = new HashMap<String, String>();
			FwMessageBuildUtil.buildMessageVariables(messageVariables, taskId,typeKey);
			sendMsg(messageVariables,bpmIdentities);
		}catch(Exception e){
			throw new BaseException(e);
		}
	}
	
	/**
	 * 按指定模板发送消息
	 * @param typeKey
	 * @param taskId
	 * @param bpmIdentities
	 * @param templateCode
	 */
	public static void notifySpecial(String typeKey,String taskId,List<Map<String,String>> bpmIdentities, String templateCode){
		try{
			Map<String, String> messageVariables = new HashMap<String, String>();
			// The template code is stored before the build call, but getTemplateCode reads it only
			// for the carbon-copy and reminder types; for approval, completion, back or upload
			// types the node's template wins and this value is ignored.
			messageVariables.put("templateCode", templateCode);
			FwMessageBuildUtil.buildMessageVariables(messageVariables,taskId,typeKey);
			sendMsg(messageVariables,bpmIdentities);
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	/**
	 * 抄送通知 
	 * @param vars
	 * @param instance
	 * @param notifyPo
	 */
	public static void carbonCopyResolution(Map<String, Object> vars, BpmInstPo instance, BpmOperNotifyPo notifyPo) {
		// The process definition id selects the definition, and the notify's node id decides
		// whether the plugin context comes from that node or from the process as a whole.
		String defId = instance.getProcDefId();
		String nodeId = notifyPo.getNodeId();
		String taskId = (String) vars.get(TemplateVar.TASK_ID.getKey());
		// The task id is stored on the instance so that carbonCopyCalcAndSetting can later pass it
		// to each message through instance.getTaskId().
		instance.setTaskId(taskId);
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		
		//抄送插件上下文
		ProcNotifyPluginContext procNotifyPluginContext = null;
		//nodeId 为空，从流程取抄送插件上下文，不为空，从节点取抄送插件上下文
		if (StringUtil.isBlank(nodeId)) {
			procNotifyPluginContext = getProcNotifyPluginContext(defId,bpmDefineReader);
			if(procNotifyPluginContext == null){
				// With no notify plugin configured the method returns here, so the notify entity's
				// receiver list is left as it was.
				return;
			}
		} else {
			//从任务节点获取抄送插件上下文
			IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(defId, nodeId);
			IBpmPluginContext pluginContext =  nodeDefine.getPluginContext(ProcNotifyPluginContext.class);
			if(BeanUtils.isEmpty(pluginContext)){
				return ;
			}
			procNotifyPluginContext = (ProcNotifyPluginContext)pluginContext;
		}
		// Sending also needs a parsed plugin definition, because carbonCopyCalcAndSetting reads
		// its notify configuration.
		if (BeanUtils.isNotEmpty(procNotifyPluginContext) && BeanUtils.isNotEmpty(procNotifyPluginContext.getBpmPluginDefine())) {
			carbonCopyCalcAndSetting(instance, notifyPo, procNotifyPluginContext);
		}
	}

	/**
	 * 从流程定义获取抄送插件上下文，未配置时返回null
	 * @param defId
	 * @param bpmDefineReader
	 * @return
	 */
	@Nullable
	static ProcNotifyPluginContext getProcNotifyPluginContext(String defId, IBpmDefineReader bpmDefineReader) {
		// The extend definition is cast to the concrete BpmProcExtendDefine because the plugin
		// context lookup used here is called on that class.
		IBpmProcDefine<IBpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(defId);
		BpmProcExtendDefine bpmExtendProcDefine = (BpmProcExtendDefine) procDefine.getBpmProcExtendDefine();
		IBpmPluginContext pluginContext = bpmExtendProcDefine.getBpmPluginContext(ProcNotifyPluginContext.class);
		if(BeanUtils.isEmpty(pluginContext)){
			return null;
		}
		return (ProcNotifyPluginContext) pluginContext;
	}

	/**
	 * 计算抄送人，并发送抄送消息
	 * @param instance
	 * @param notifyPo
	 * @param procNotifyPluginContext
	 */
	private static void carbonCopyCalcAndSetting(BpmInstPo instance, BpmOperNotifyPo notifyPo,ProcNotifyPluginContext procNotifyPluginContext) {
		String bpmnInstId = instance.getBpmnInstId(); 
		// The user query plugin class of the plugin context is used to look up the calculation
		// plugin bean.
		IBpmUserCalcPlugin userQueryPlugin = AppUtil.getBean(procNotifyPluginContext.getUserQueryPluginClass());
		NatProInstService natProInstService = AppUtil.getBean(NatProInstService.class);
		// The runtime process variables are handed to the user query helper, so assignment rules
		// can depend on current instance data.
		Map<String, Object> variables = natProInstService.getVariables(bpmnInstId);
		List<BpmOperNotifyRecerPo> bpmNotifyReceivers = new ArrayList<BpmOperNotifyRecerPo>();
		ProcNotifyPluginDefine notifyPluginDefine = (ProcNotifyPluginDefine) procNotifyPluginContext.getBpmPluginDefine();
		// Only the notify configuration keyed by the end event is used; configurations for other
		// event types are not read here.
		NotifyVo notifyVo = notifyPluginDefine.getNotifyVoMap().get(EventType.END_EVENT);
		if(BeanUtils.isNotEmpty(notifyVo) && BeanUtils.isNotEmpty(notifyVo.getNotifyItemList())){
			List<NotifyItem> notifyItems = notifyVo.getNotifyItemList();
			if(BeanUtils.isNotEmpty(notifyItems)){
				for (NotifyItem notifyItem : notifyItems) {
					userCalcAndNotify(userQueryPlugin, variables, bpmNotifyReceivers,notifyItem,instance.getTaskId());
				}
			}
		}
		// Once a plugin context exists the receiver list is always replaced, even by an empty list
		// when no item produced recipients.
		notifyPo.setBpmOperNotifyRecerPoList(bpmNotifyReceivers);
	}

	/**
	 * 计算抄送人并发送消息，保存发送结果
	 * @param userQueryPlugin
	 * @param variables
	 * @param bpmNotifyReceivers
	 * @param notifyItem
	 * @param taskId
	 */
	private static void userCalcAndNotify(IBpmUserCalcPlugin userQueryPlugin, Map<String, Object> variables,List<BpmOperNotifyRecerPo> bpmNotifyReceivers,NotifyItem notifyItem, String taskId) {
		String templateCode = notifyItem.getMsgId();
		// An item without a template code is skipped entirely: no users are queried, no message is
		// sent and no receiver is recorded.
		if(StringUtil.isBlank(templateCode)){
			return;
		}
		List<UserAssignRule> userAssignRules = notifyItem.getUserAssignRules();
		IUserPluginQueryHelper userQueryPluginHelper = AppUtil.getBean(IUserPluginQueryHelper.class);
		List<Map<String,String>> receivers=userQueryPluginHelper.queryUser(userQueryPlugin, userAssignRules, variables);
		// Messages go out before the receivers are recorded, so if sending throws, this item's
		// receivers are not added. A user returned by two items gets two messages and two receiver
		// records.
		notifySpecial(FwMessageType.BPMN_CARBON_COPY.getKey(), taskId, receivers,templateCode);
		setNotifyReceiver(bpmNotifyReceivers, receivers);
	}
	
	/**
	 * 设置通知接收人
	 * @param bpmNotifyReceivers
	 * @param receivers
	 */
	private static void setNotifyReceiver(List<BpmOperNotifyRecerPo> bpmNotifyReceivers,List<Map<String,String>> receivers) {
		setFwNotifyReceiver(bpmNotifyReceivers,receivers);
	}
	
	static void setFwNotifyReceiver(List<BpmOperNotifyRecerPo> bpmNotifyReceivers,List<Map<String,String>> receivers){
		// A null or empty recipient list adds nothing.
		if(BeanUtils.isEmpty(receivers)) return;
		for(Map<String,String> userMap: receivers){
			BpmOperNotifyRecerPo bpmOperNotifyRecerPo=new BpmOperNotifyRecerPo();
			// Each recipient starts unread ("N"), and the receiver id comes from the identity's
			// "id" entry.
			bpmOperNotifyRecerPo.setIsRead("N");
			bpmOperNotifyRecerPo.setReceiverId(userMap.get("id"));
			bpmNotifyReceivers.add(bpmOperNotifyRecerPo);
		}
	}

	/**
	 * 执行人变更后的消息通知
	 * @param taskIdArr
	 * @param addAssignsMap
	 */
	public static void assigneeNotify(String[] taskIdArr, Map<String, List<BpmTaskAssignPo>> addAssignsMap) {
		try {
			// With no newly added assignees nothing is sent; the task id array is not read in that
			// case.
			if(BeanUtils.isEmpty(addAssignsMap)){
				return;
			}
			for (String taskId : taskIdArr) {
				// Only tasks that have an entry in the map get an approval notice; the new
				// assignees are turned into identity maps by FwMessageBuildUtil.
				if (addAssignsMap.containsKey(taskId)) {
					List<BpmTaskAssignPo> addAssigns = addAssignsMap.get(taskId);
					notifyNormal(FwMessageType.BPMN_APPROVAL.getKey(), taskId,FwMessageBuildUtil.getAssigneeBpmIdentities(addAssigns));
				}
			}
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}
	
	
	public static void sendMsg(Map<String,String> messageVariables,List<Map<String,String>> bpmIdentities) throws IOException{
		Map<String,List<Map<String,String>>> variables= new HashMap<String,List<Map<String,String>>>(1);
		// The task id and type key are read from the variables filled by buildMessageVariables;
		// the type key must be non-null because getTemplateCode calls equals on it.
		String taskId=messageVariables.get("taskId");
		String typeKey=messageVariables.get("typeKey");
		String templateCode=getTemplateCode(taskId, typeKey,messageVariables);
		// An unknown type, or a node or carbon-copy setting without a template, yields a blank
		// code, and then nothing is sent to anyone.
		if (StringUtil.isBlank(templateCode)) return;
		for (Map<String,String> identity:bpmIdentities) {
			// The two properties are read on every pass; when the enable flag is true, every
			// recipient's message is addressed to the configured test user name instead of the
			// identity's id.
			boolean testEnabled = AppUtil.getProperty("JG_TEST_ENABLED", Boolean.class, false);
			String testUserName = AppUtil.getProperty("JG_USER_NAME", String.class, "");
			String personCode ;
			if (testEnabled) {
				personCode = testUserName; // 应该获取到环境变量中的测试人员编码
			}else {
				personCode = identity.get("id");
			}
			// The send variables are rebuilt for each recipient, so the map created above is only
			// an initial value.
			variables = FwMessageUtil.buildSendMessageVariables(personCode,identity.get("name"));
			Map<String, Object> baseMessageMap = new HashMap<String, Object>();
			baseMessageMap.put("taskId", taskId);
			// The account is the same code that was used for the send variables, so in test mode
			// it also holds the test user name.
			baseMessageMap.put("account", personCode); 
			baseMessageMap.put("name", identity.get("name"));
			baseMessageMap.put("actionType", messageVariables.get("typeKey"));
			FwMessageUtil.sendMessageByTemplate(templateCode, variables, baseMessageMap);
		}
	}
	
	/**
	 * 根据流程步骤获取模板CODE 
	 * @param taskId
	 * @param typeKey
	 * @return
	 */
	private static String getTemplateCode(String taskId, String typeKey,Map<String,String> messageVariables) {
		// A type key that matches no branch returns null.
		String templateCode = null;
		if (typeKey.equals(FwMessageType.BPMN_APPROVAL.getKey())) {//待审批通知
			// For the approval, completion, back and upload types, the template is looked up from
			// the task's node using the matching message kind constant.
			templateCode = FwMessageBuildUtil.getTemplateCodeByNode(taskId, FwMessageBuildUtil.FW_MESSAGE_TYPE_PENDING);
		}else if (typeKey.equals(FwMessageType.TASK_COMPLETE.getKey())) {//办结通知
			templateCode = FwMessageBuildUtil.getTemplateCodeByNode(taskId, FwMessageBuildUtil.FW_MESSAGE_TYPE_NOTICE);
		}else if (typeKey.equals(FwMessageType.BPMN_BACK.getKey())) {//退回通知
			templateCode = FwMessageBuildUtil.getTemplateCodeByNode(taskId, FwMessageBuildUtil.FW_MESSAGE_TYPE_REJECT);
		}else if (typeKey.equals(FwMessageType.BPMN_UPLOAD_FILE.getKey())) {//更新审批通知
			templateCode = FwMessageBuildUtil.getTemplateCodeByNode(taskId, FwMessageBuildUtil.FW_MESSAGE_TYPE_NOTICE_UPD_ATTA);
		}else if (typeKey.equals(FwMessageType.BPMN_CARBON_COPY.getKey()) || typeKey.equals(FwMessageType.BPMN_REMINDER.getKey())) {//抄送通 催办
			templateCode = messageVariables.get("templateCode");
		}
		return templateCode;
	}	
}
