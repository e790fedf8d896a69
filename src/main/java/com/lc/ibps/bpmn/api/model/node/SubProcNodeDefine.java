/*
 * Adds to the base node a reference to the embedded sub-process's own model, which is null until
 * set. The reference is stored as given, not copied.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;

/**
 * 内嵌子流程节点
 */
public class SubProcNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 子流程内的流程模型 */
	private IBpmProcDefine<? extends IBpmProcExtendDefine> bpmChildProcDefine;

	public IBpmProcDefine<? extends IBpmProcExtendDefine> getBpmChildProcDefine() {
		return bpmChildProcDefine;
	}

	public void setBpmChildProcDefine(IBpmProcDefine<? extends IBpmProcExtendDefine> bpmChildProcDefine) {
		this.bpmChildProcDefine = bpmChildProcDefine;
	}
}
