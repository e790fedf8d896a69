package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程的业务数据服务。
 */
public interface BpmBoService {

	/**
	 * 流程定义绑定的业务对象的空数据对象（尚无流程实例时，如流程模拟）。
	 *
	 * @param defId 流程定义ID
	 * @return 数据对象，数据为空对象
	 */
	DataObjectModel getDataObjectModelByDefId(String defId);

	/**
	 * 流程实例的业务数据对象：实例保存的业务数据，按流程定义绑定的业务对象。
	 *
	 * @param instance 流程实例（运行中或历史）
	 * @return 数据对象，实例没有保存业务数据时数据为空对象
	 */
	DataObjectModel getDataObjectModelByInst(IBpmProcInst instance);
}
