/*
 * Turns a node's userAssign element into a UserAssignPluginDefine holding its person rules. parse
 * trims the element text, reads it as a list of UserAssignRule, and appends the rules in JSON
 * order to a new definition, so each call yields its own rule list. getUserQueryPluginClass names
 * IBpmUserCalcPlugin as the plugin type through which the rules' calculation entries are run.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.context;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmPluginContext;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;

/**
 * 节点人员设置插件上下文：节点任务的候选人由这些规则算出。
 * 对应节点 plugins 下的 userAssign 元素，元素内容为人员规则的 JSON 数组，如
 * <pre>
 * [{"name":"部门经理","calcs":[{"pluginType":"user","ids":"u1,u2"}]},{"name":"发起人","calcs":[{"pluginType":"starter"}]}]
 * </pre>
 */
@Component("userAssignPluginContext")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UserAssignPluginContext extends AbstractBpmPluginContext implements IUserQueryPluginContext {

	private static final long serialVersionUID = 1L;

	@Override
	public IBpmPluginDefine parse(Element element) {
		UserAssignPluginDefine define = new UserAssignPluginDefine();
		// Rule order is kept. Where these rules feed DefaultUserPluginQueryHelper, an earlier rule
		// wins when two rules yield the same person.
		define.getRuleList().addAll(JacksonUtil.getDTOList(element.getTextContent().trim(), UserAssignRule.class));
		return define;
	}

	@Override
	public Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass() {
		return IBpmUserCalcPlugin.class;
	}
}
