package com.lc.ibps.bpmn.api.model.define;

import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;

/**
 * 流程级扩展设置
 */
public interface IBpmProcExtendDefine {

	/** 流程扩展属性，未配置时为各属性取默认值的对象 */
	BpmDefineAttributes getExtendAttributes();

	/** 绑定的业务对象，未配置时为 null */
	ProcBoDefine getBoDefine();
}
