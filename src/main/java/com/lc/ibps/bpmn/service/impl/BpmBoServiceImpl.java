/*
 * Builds the data object model for a process definition or a process instance. Every path first
 * reads the definition through IBpmDefineReader to get its business-object binding. build either
 * wraps raw JSON in a bare model or asks IBoInstanceService to create a model from the binding's
 * key and version and the data. An instance with a binding instead has its model loaded by
 * business key; otherwise its JSON comes from the instance extension row, with "{}" as the
 * default. check turns any failed APIResult into NotRequiredI18nException.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程的业务数据服务实现类。
 * <p>
 * With a business object bound to the definition, the form service builds its data objects and
 * keeps an instance's data object under the instance's business key; without one, the data object
 * holds just the data, an instance's being the full data saved with it (its extension row).
 * </p>
 */
@Service
public class BpmBoServiceImpl implements BpmBoService {

	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;
	@Resource
	@Lazy
	private IBoInstanceService boInstanceService;
	@Resource
	@Lazy
	private BpmInstExtQueryDao bpmInstExtQueryDao;

	@Override
	public DataObjectModel getDataObjectModelByDefId(String defId) {
		// A definition on its own has no saved data, so an empty JSON object seeds the model.
		return build(defId, "{}");
	}

	@Override
	public DataObjectModel getDataObjectModelByInst(IBpmProcInst instance) {
		ProcBoDefine boDefine = getBoDefine(instance.getProcDefId());
		if (BeanUtils.isNotEmpty(boDefine)) {
			// The instance's bizKey selects the stored data object, and the extension row is not
			// read on this path.
			return check(boInstanceService.getDataObject(boDefine.getKey(), boDefine.getVersion(), instance.getBizKey()));
		}
		BpmInstExtPo ext = bpmInstExtQueryDao.get(instance.getId());
		// A missing extension row and blank data both fall back to "{}", so build gets a JSON
		// string on this path.
		String data = BeanUtils.isEmpty(ext) || StringUtil.isBlank(ext.getData()) ? "{}" : ext.getData();
		// build looks up the binding for procDefId again before deciding how to build the model.
		return build(instance.getProcDefId(), data);
	}

	private DataObjectModel build(String defId, String data) {
		ProcBoDefine boDefine = getBoDefine(defId);
		// With no binding, the model only carries the JSON data and the form service is not
		// called.
		if (BeanUtils.isEmpty(boDefine)) {
			DataObjectModel dataObject = new DataObjectModel();
			dataObject.setData(data);
			return dataObject;
		}
		return check(boInstanceService.createDataObject(new DataObjectVo(boDefine.getKey(), boDefine.getVersion(), data)));
	}

	private ProcBoDefine getBoDefine(String defId) {
		IBpmProcDefine<IBpmProcExtendDefine> define = bpmDefineReader.getBpmProcDefine(defId);
		// Null when the definition has no extension; otherwise the extension's binding, which can
		// itself be empty.
		return BeanUtils.isEmpty(define.getBpmProcExtendDefine()) ? null : define.getBpmProcExtendDefine().getBoDefine();
	}

	private DataObjectModel check(APIResult<DataObjectModel> result) {
		// A failed call throws with the result's state and cause. On success the data is returned
		// as it is, and it may be null.
		if (!result.isSuccess()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		return result.getData();
	}
}
