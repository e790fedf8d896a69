package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.Date;

/**
 * 流程实例和流程定义的操作日志。
 */
public class BpmOperUtil {

	/**
	 * 保存流程实例的操作日志。
	 *
	 * @param operType 操作类型
	 * @param curUser 当前用户ID
	 * @param cause 原因，非空时加在日志内容后的括号中
	 * @param instId 流程实例ID
	 */
	public static void saveInstLog(BpmOperTypeEnum operType, String curUser, String cause, String instId) {
		BpmInstPo instance = AppUtil.getBean(BpmInstRepository.class).get(instId);
		saveInstLog(operType, curUser, cause, instance);
	}

	/**
	 * 保存流程实例的操作日志。
	 *
	 * @param operType 操作类型
	 * @param curUser 当前用户ID
	 * @param cause 原因，非空时加在日志内容后的括号中
	 * @param instance 流程实例
	 */
	public static void saveInstLog(BpmOperTypeEnum operType, String curUser, String cause, BpmInstPo instance) {
		BpmOperLogPo po = BpmOperLogBuilder.build(instance, operType, curUser);
		// The builder's own content is kept and the cause is appended to it, so a blank cause
		// leaves the content unchanged.
		po.setContent(withCause(po.getContent(), cause));
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * 保存流程定义的操作日志。
	 *
	 * @param operType 操作类型
	 * @param curUser 当前用户ID
	 * @param cause 原因，非空时加在日志内容后的括号中
	 * @param defId 流程定义ID
	 */
	public static void saveDefineLog(BpmOperTypeEnum operType, String curUser, String cause, String defId) {
		// Definition logs have no instance to build from, so the entry is filled by hand; the
		// content is the operation type's label.
		BpmOperLogPo po = new BpmOperLogPo();
		// The id is set here, so createBpmOperLog keeps it rather than generating another.
		po.setId(UniqueIdUtil.getId());
		po.setProcDefId(defId);
		po.setOperType(operType.getKey());
		po.setContent(withCause(operType.getValue(), cause));
		po.setCreateBy(curUser);
		po.setCreateTime(new Date());
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * The content with the cause in parentheses, e.g. "挂起(超时)".
	 */
	private static String withCause(String content, String cause) {
		// A null, empty or whitespace cause returns the content as is, so no empty "()" is ever
		// written.
		if (StringUtil.isBlank(cause)) {
			return content;
		}
		return StringUtil.build(content, "(", cause, ")");
	}
}
