/*
 * Saves a command's business form data through the form service before a process starts and before
 * a task is completed. Spring delivers start and task events to onApplicationEvent. Both paths act
 * only in the PREV phase and lead into save. save resolves the definition's business object
 * setting, builds a data object from the command's data, and lets DataObjectHandler adjust it. It
 * then stores the object and fills in the instance's business key. Failed service results are
 * rethrown as NotRequiredI18nException.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.event.DoNextEvent;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import javax.annotation.Resource;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.SmartApplicationListener;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 处理说明：业务数据保存监听，流程启动（含保存草稿）和任务办理之前（PREV）把命令的业务数据保存到表单服务
 * </pre>
 */
@Service
public class BoDataEventListener implements SmartApplicationListener {
	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private IBoInstanceService boInstanceService;
	@Resource
	@Lazy
	private DataObjectHandler dataObjectHandler;

	@Override
	public boolean supportsEventType(Class<? extends ApplicationEvent> eventType) {
		// Only start events and task events, including their subclasses, reach onApplicationEvent.
		// This is why any event that is not a BpmStartEvent is treated as a DoNextEvent below.
		return BpmStartEvent.class.isAssignableFrom(eventType) || DoNextEvent.class.isAssignableFrom(eventType);
	}

	@Override
	public void onApplicationEvent(ApplicationEvent ev) {
		if (ev instanceof BpmStartEvent) {
			BpmStartModel model = (BpmStartModel) ev.getSource();
			BaseActionCmd cmd = (BaseActionCmd) model.getActionCmd();
			// A started draft already has its data saved: the start says "update".
			if (AopType.PREV.equals(model.getAopType())) {
				// update is true only when the command's save-mode transit variable equals
				// "update". Otherwise save lets the data object's own id decide.
				save(model.getBpmInst(), cmd, "update".equals(cmd.getTransitVars(BpmCmdVariableUtil.SAVE_BUSINESS_DATA_MODE)));
			}
			// Returning here keeps every start event, including non-PREV phases, out of the task
			// branch below.
			return;
		}
		DoNextModel model = (DoNextModel) ev.getSource();
		BaseActionCmd cmd = (BaseActionCmd) model.getTaskFinishCmd();
		// A task handled without form data leaves the saved data as it is.
		if (AopType.PREV.equals(model.getAopType()) && StringUtil.isNotBlank(cmd.getBusData())) {
			// The instance is loaded by the command's instance id. Task saves always pass update
			// true, so the data object is always saved in update mode.
			save(bpmInstRepository.get(cmd.getInstId()), cmd, true);
		}
	}

	/**
	 * Saves the command's data object of the definition's business object (none for the save type
	 * "none") under the instance's business key; an instance without one gets the saved object's id.
	 */
	private void save(BpmInstPo instance, BaseActionCmd cmd, boolean update) {
		// The definition is looked up by the instance's definition id, so the instance must
		// already carry one.
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		ProcBoDefine boDefine = bpmProcessDef.getBpmProcExtendDefine().getBoDefine();
		// A definition without a business object setting, or with save type "none", saves nothing
		// and leaves bizKey unchanged.
		if (BeanUtils.isEmpty(boDefine) || "none".equals(boDefine.getSaveType())) {
			return;
		}
		// Builds the data object from the command's business data for the business object's key
		// and version. A failed result is rethrown with its state and cause.
		APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(boDefine.getKey(), boDefine.getVersion(), cmd.getBusData()));
		if (dataObjectResult.isFailed()) {
			throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
		}
		DataObjectModel dataObject = dataObjectResult.getData();
		// The mode is update when the caller asks for it or when the built object already has an
		// id. For example, a first start whose data has no id gives add, while a draft whose data
		// carries its id gives update.
		dataObject.setOperationMode(update || StringUtil.isNotBlank(dataObject.getId()) ? "update" : "add");
		dataObject.setCurUserId(cmd.getCurUser());
		dataObject.setTenantId(cmd.getTenantId());
		// The handler runs before the save, so any change it makes to the data object is part of
		// what gets stored.
		dataObjectHandler.handSaveData(instance, dataObject);
		APIResult<BoResultVo> result = boInstanceService.save(dataObject);
		if (result.isFailed()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		// Only an empty business key is filled, using the id from the save result; an existing key
		// is never replaced.
		if (StringUtil.isBlank(instance.getBizKey())) {
			instance.setBizKey(result.getData().getId());
		}
	}
}
