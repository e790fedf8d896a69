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
 * An instance's business data is the full data saved with it (the extension row of the
 * instance). With a business object bound to the definition, the form service builds the data
 * object of that object; without one, the data object holds just the data.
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
		return build(defId, "{}");
	}

	@Override
	public DataObjectModel getDataObjectModelByInst(IBpmProcInst instance) {
		BpmInstExtPo ext = bpmInstExtQueryDao.get(instance.getId());
		String data = BeanUtils.isEmpty(ext) || StringUtil.isBlank(ext.getData()) ? "{}" : ext.getData();
		return build(instance.getProcDefId(), data);
	}

	private DataObjectModel build(String defId, String data) {
		IBpmProcDefine<IBpmProcExtendDefine> define = bpmDefineReader.getBpmProcDefine(defId);
		ProcBoDefine boDefine = BeanUtils.isEmpty(define.getBpmProcExtendDefine()) ? null : define.getBpmProcExtendDefine().getBoDefine();
		if (BeanUtils.isEmpty(boDefine)) {
			DataObjectModel dataObject = new DataObjectModel();
			dataObject.setData(data);
			return dataObject;
		}
		APIResult<DataObjectModel> result = boInstanceService.createDataObject(new DataObjectVo(boDefine.getKey(), boDefine.getVersion(), data));
		if (!result.isSuccess()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		return result.getData();
	}
}
