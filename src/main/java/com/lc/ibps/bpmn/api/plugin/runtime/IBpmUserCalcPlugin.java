package com.lc.ibps.bpmn.api.plugin.runtime;

import java.util.List;
import java.util.Map;

/**
 * 人员计算插件：按插件上下文的配置计算人员，由 IUserPluginQueryHelper 调用。
 */
public interface IBpmUserCalcPlugin {

	/**
	 * 按一项人员计算设置计算人员。
	 *
	 * @param calc 人员计算设置，pluginType 为计算方式，如 {"pluginType":"user","ids":"u1,u2"}
	 * @param variables 流程变量
	 * @return 人员列表，每项含 id、name、type
	 */
	List<Map<String, String>> queryByCalc(Map<String, Object> calc, Map<String, Object> variables);
}
