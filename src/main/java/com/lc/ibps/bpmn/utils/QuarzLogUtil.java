package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.bpmn.domain.BpmMessageErr;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 定时任务执行错误的记录，保存在流程错误记录中，类型为 quartzErr。
 */
public class QuarzLogUtil {

	/**
	 * 错误记录的类型
	 */
	public static final String TYPE_QUARTZ_ERR = "quartzErr";

	/**
	 * 保存一次定时任务执行的错误。
	 *
	 * @param jobName 任务名
	 * @param trigger 触发器名
	 * @param group 任务组
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param runTime 运行时长（毫秒）
	 * @param content 错误内容
	 * @param state 执行状态
	 */
	public static void saveQuartzErr(String jobName, String trigger, String group, Date startTime, Date endTime, long runTime, String content, int state) {
		// The job values form the base message in this key order; the error content is stored
		// separately as the exception message.
		Map<String, Object> base = new LinkedHashMap<>();
		base.put("jobName", jobName);
		base.put("trigger", trigger);
		base.put("group", group);
		base.put("startTime", startTime);
		base.put("endTime", endTime);
		base.put("runTime", runTime);
		base.put("state", state);

		BpmMessageErrPo po = new BpmMessageErrPo();
		po.setType(TYPE_QUARTZ_ERR);
		po.setBaseMessage(JacksonUtil.toJsonString(base));
		po.setExceptionMessage(content);
		// No creator is set; the tenant is read from TenantContext at the time of the call.
		po.setTenantId(TenantContext.getCurrentTenantId());
		po.setCreateTime(new Date());
		AppUtil.getBean(BpmMessageErr.class).create(po);
	}
}
