/*
 * Stores the business-data save mode on an action command as a transit variable under a fixed
 * name.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;

/**
 * 命令中的变量设置。
 */
public class BpmCmdVariableUtil {

	/**
	 * 业务数据保存方式的传递变量名
	 */
	public static final String SAVE_BUSINESS_DATA_MODE = "saveBusinessDataMode";

	/**
	 * 设置业务数据的保存方式（如 update），放在命令的传递变量中。
	 */
	public static void setSaveBusinessDataMode(BaseActionCmd cmd, String mode) {
		cmd.addTransitVars(SAVE_BUSINESS_DATA_MODE, mode);
	}
}
