package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

/**
 * 保存流程实例业务数据前对数据对象的处理。
 */
public interface DataObjectHandler {

	/**
	 * 在流程实例的业务数据保存之前处理数据对象。
	 */
	void handSaveData(BpmInstPo inst, DataObjectModel dataObject);
}
