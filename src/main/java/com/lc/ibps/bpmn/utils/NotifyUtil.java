/*
 * Prepares the notification record of a task action and sends process messages by template type.
 * buildNotifyPo makes a record with an empty recipient list, and procNotify passes it to the
 * carbon-copy resolution, which fills it. notify sends one templated message per recipient, built
 * from the model's variables plus keys specific to that recipient.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.fw.utils.FwMessageUtil;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按消息模板类型发送流程消息（未启用新消息时使用）。
 * <p>
 * 消息模板以模板类型的key为编码发送，节点的消息设置随消息一起发送。
 * </p>
 */
public class NotifyUtil {

	/**
	 * 构建本次任务操作的通知记录：流程实例、节点、操作人和模板类型，接收人由之后的抄送计算设置。
	 *
	 * @param instance 流程实例
	 * @param nodeId 节点ID
	 * @param vars 任务变量
	 * @param cmd 办理命令
	 * @param templateType 模板类型
	 */
	public static BpmOperNotifyPo buildNotifyPo(BpmInstPo instance, String nodeId, Map<String, Object> vars, TaskFinishCmd cmd, TemplateType templateType) {
		BpmOperNotifyPo po = new BpmOperNotifyPo();
		po.setProcInstId(instance.getId());
		po.setNodeId(nodeId);
		po.setNotifyType(templateType.getKey());
		po.setCreateBy(cmd.getCurUser());
		po.setCreateTime(new Date());
		// A new, mutable, empty list, so the carbon-copy step can add recipients to it.
		po.setBpmOperNotifyRecerPoList(new ArrayList<>());
		return po;
	}

	/**
	 * 流程抄送：按流程或节点的抄送设置计算接收人并发送消息，接收人写入通知记录。
	 */
	public static void procNotify(Map<String, Object> vars, BpmInstPo instance, BpmOperNotifyPo notifyPo) {
		FwNotifyUtil.carbonCopyResolution(vars, instance, notifyPo);
	}

	/**
	 * 按模板类型给每个接收人发送消息。
	 *
	 * @param notifyType 节点的消息设置，为空时不发送
	 * @param templateTypeKey 模板类型的key
	 * @param model 通知内容，其变量作为消息模板的变量
	 * @param identitys 接收人，每项含 id、name、type
	 */
	public static void notify(String notifyType, String templateTypeKey, NotifyTaskModel model, List<Map<String, String>> identitys) {
		// Nothing is sent when the node's message setting is blank or when there are no
		// recipients.
		if (StringUtil.isBlank(notifyType) || BeanUtils.isEmpty(identitys)) {
			return;
		}
		try {
			for (Map<String, String> identity : identitys) {
				// Each recipient gets a fresh copy, so the keys put below do not carry over to the
				// next recipient. These keys overwrite any model variable with the same name.
				Map<String, Object> baseMessageMap = new HashMap<>(model.getVars());
				baseMessageMap.put("taskId", model.getTaskId());
				baseMessageMap.put("account", identity.get("id"));
				baseMessageMap.put("name", identity.get("name"));
				baseMessageMap.put("actionType", templateTypeKey);
				baseMessageMap.put("notifyType", notifyType);
				FwMessageUtil.sendMessageByTemplate(templateTypeKey, FwMessageUtil.buildSendMessageVariables(identity.get("id"), identity.get("name")), baseMessageMap);
			}
		} catch (Exception e) {
			// Any failure is wrapped in BaseException, including one on a later recipient after
			// earlier messages were already sent. Those earlier messages stay sent.
			throw new BaseException(e);
		}
	}
}
