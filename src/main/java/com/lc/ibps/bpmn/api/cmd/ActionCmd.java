package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.base.bo.model.DataObjectModel;

import java.util.Map;

/**
 * 流程操作命令。
 * <p>
 * 命令在一次操作（启动、办理等）中按流程实例ID放入上下文，监听器从上下文取回同一对象，
 * 读取其中的用户、变量和传递变量。
 * </p>
 */
public interface ActionCmd {

	/**
	 * 流程实例ID（BPM实例ID，非引擎实例ID）。
	 */
	String getInstId();

	/**
	 * 当前用户ID。
	 */
	String getCurUser();

	/**
	 * 当前用户姓名。
	 */
	String getCurUserName();

	/**
	 * 业务对象数据，key为数据模型key。
	 */
	Map<String, DataObjectModel> getBoInstDataMap();

	/**
	 * 传递变量（只在命令中传递，不进入引擎）。
	 */
	Map<String, Object> getTransitVars();

	/**
	 * 取一个传递变量，没有时返回null。
	 */
	<T> T getTransitVars(String key);

	/**
	 * 取命令中的一个值：先取流程变量，没有时取传递变量。
	 */
	Object getVar(String name);
}
