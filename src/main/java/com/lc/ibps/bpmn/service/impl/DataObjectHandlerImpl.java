/*
 * Gives a data object that has no id the process instance's business key as its id before saving;
 * an object that already has an id is left unchanged.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import org.springframework.stereotype.Service;

/**
 * 保存流程实例业务数据前的处理：还没有主键的数据对象以流程实例的业务主键为主键，保存为该实例的业务数据。
 */
@Service
public class DataObjectHandlerImpl implements DataObjectHandler {

	@Override
	public void handSaveData(BpmInstPo inst, DataObjectModel dataObject) {
		if (StringUtil.isBlank(dataObject.getId())) {
			dataObject.setId(inst.getBizKey());
		}
	}
}
