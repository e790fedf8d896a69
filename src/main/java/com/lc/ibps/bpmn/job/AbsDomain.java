/*
 * Base class for process reminder jobs. It provides lazily injected repositories, domain objects
 * and engine services, plus helpers that decide whether a reminder should fire now. getVariables
 * supplies the variable map that executeCronExpression evaluates. The begin and expiry checks both
 * compare the current time with a start time plus a number of minutes.
 */
package com.lc.ibps.bpmn.job;

import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;

/**
 * 流程催办定时任务的基类：催办用到的仓库和领域对象，以及催办时间的计算。
 * <p>
 * 催办的开始、间隔和失效时间都以分钟计，从相对的起算时间算起，各种相对时间类型都按自然时间计算。
 * </p>
 */
public abstract class AbsDomain {

	/**
	 * 催办记录的类型：催办
	 */
	protected static final Short REMIND = 1;

	@Resource
	@Lazy
	protected BpmTaskRepository bpmTaskRepository;
	@Resource
	@Lazy
	protected BpmTask bpmTaskDomain;
	@Resource
	@Lazy
	protected BpmTaskReminderRepository bpmTaskReminderRepository;
	@Resource
	@Lazy
	protected BpmTaskReminderRecRepository bpmTaskReminderRecRepository;
	@Resource
	@Lazy
	protected BpmTaskReminderRec bpmTaskReminderRecDomain;
	@Resource
	@Lazy
	protected NatProInstService natProInstService;
	@Resource
	@Lazy
	protected GroovyScriptEngine groovyScriptEngine;

	/**
	 * 引擎流程实例的变量。
	 */
	protected Map<String, Object> getVariables(String bpmnInstId) {
		return natProInstService.getVariables(bpmnInstId);
	}

	/**
	 * 执行催办的条件脚本；没有脚本时总是满足，脚本返回 true 时满足。
	 */
	protected boolean executeCronExpression(String script, Map<String, Object> vars) {
		if (StringUtil.isBlank(script)) {
			return true;
		}
		Object result = groovyScriptEngine.executeObject(script, vars);
		// Only a Boolean TRUE result counts. A null, false or non-Boolean result, such as the
		// string "true", means the condition is not met.
		return Boolean.TRUE.equals(result);
	}

	/**
	 * 应开始催办的时间：起算时间加上相对的分钟数。
	 *
	 * @param relTime 相对起算时间的分钟数
	 * @param startTime 起算时间
	 * @param relTimeType 相对时间的类型
	 */
	protected Date parseBeginDate(int relTime, Date startTime, String relTimeType) {
		// relTimeType is not used, so every type counts plain minutes. Example: relTime 30 with a
		// start of 10:00 gives 10:30.
		return new Date(TimeUtil.getNextTime(Calendar.MINUTE, relTime, startTime.getTime()));
	}

	/**
	 * 是否还没到应开始催办的时间。
	 */
	protected boolean isNotBeginTime(int relBeginTime, Date startTime, String relTimeType, String userId) {
		// userId does not affect the result. The check is strictly before, so at the exact begin
		// instant it is already false.
		return new Date().before(parseBeginDate(relBeginTime, startTime, relTimeType));
	}

	/**
	 * 是否已过催办的失效时间；失效时间不大于0时不失效。
	 */
	protected boolean isCompleteDate(int relCompleteTime, Date startTime, String relTimeType, String userId) {
		// A zero or negative expiry means the reminder never expires, so false is returned before
		// any date is computed.
		if (relCompleteTime <= 0) {
			return false;
		}
		// The expiry reuses parseBeginDate with the expiry minutes. For example, a start of 10:00
		// with 120 gives 12:00, and only times after 12:00 count as expired.
		return new Date().after(parseBeginDate(relCompleteTime, startTime, relTimeType));
	}
}
