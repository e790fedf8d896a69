/*
 * Holds the instance, command and timing of a start event in final fields set once by the
 * constructor.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

/**
 * 流程启动事件的内容：流程实例、启动命令和事件时机。
 */
public class BpmStartModel {

	/**
	 * The fields are final but the referenced objects are stored as passed, so listeners see and
	 * can change the live instance and command.
	 */
	private final BpmInstPo bpmInst;
	private final ActionCmd actionCmd;
	private final AopType aopType;

	public BpmStartModel(BpmInstPo bpmInst, ActionCmd actionCmd, AopType aopType) {
		this.bpmInst = bpmInst;
		this.actionCmd = actionCmd;
		this.aopType = aopType;
	}

	public BpmInstPo getBpmInst() {
		return bpmInst;
	}

	public ActionCmd getActionCmd() {
		return actionCmd;
	}

	public AopType getAopType() {
		return aopType;
	}
}
