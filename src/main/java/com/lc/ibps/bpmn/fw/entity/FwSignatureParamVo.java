/*
 * Extends the base signature parameter object with one extra value, the current process node
 * definition, stored in a plain field with a getter and setter.
 */
package com.lc.ibps.bpmn.fw.entity;

import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

import java.io.Serializable;

/**
 * 签名接口参数
 *
 */
public class FwSignatureParamVo extends BaseFwSignatureParamVo implements Serializable{

	private static final long serialVersionUID = 92271958636796456L;

	private IBpmNodeDefine curNode;

	public IBpmNodeDefine getCurNode() {
		return curNode;
	}

	public void setCurNode(IBpmNodeDefine curNode) {
		this.curNode = curNode;
	}



}
