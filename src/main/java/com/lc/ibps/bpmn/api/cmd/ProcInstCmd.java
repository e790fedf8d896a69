/*
 * Extends the basic action command with what a start needs: the definition to start, by ID, key or
 * engine ID, plus subject, form data, routing options and the captured thread context. Many of
 * these getters share signatures with public methods of BaseActionCmd, so a class extending it
 * inherits those implementations.
 */
package com.lc.ibps.bpmn.api.cmd;

import java.util.Map;

import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 启动流程实例的命令。
 */
public interface ProcInstCmd extends ActionCmd {

	/**
	 * 流程定义ID。
	 */
	String getProcDefId();

	/**
	 * 流程定义key。
	 */
	String getFlowKey();

	/**
	 * 引擎流程定义ID。
	 */
	String getBpmnDefId();

	String getBusinessKey();

	/**
	 * 业务数据（JSON）。
	 */
	String getBusData();

	/**
	 * 业务数据保存方式。
	 */
	String getDataMode();

	/**
	 * 跳转类型，见JumpType。
	 */
	String getJumpType();

	/**
	 * 启动后直接跳转的目标节点。
	 */
	String getDestination();

	/**
	 * 各节点指定的执行人（JSON）。
	 */
	String getNodeUsers();

	String getSubject();

	String getSummary();

	String getBizForm();

	String getCurAccount();

	String getTenantId();

	String getFormOptions();

	String getVersion();

	/**
	 * 创建命令时的日志上下文，异步执行时在工作线程上恢复。
	 */
	Map<String, String> getMDC();

	/**
	 * 创建命令时的请求属性，异步执行时在工作线程上恢复。
	 */
	ServletRequestAttributes getServletRequestAttributes();

	/**
	 * 添加流程变量，启动时交给引擎。
	 */
	void addVariable(String name, Object value);
}
