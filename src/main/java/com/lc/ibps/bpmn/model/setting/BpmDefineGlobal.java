package com.lc.ibps.bpmn.model.setting;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;

import java.util.List;

/**
 * 流程设置的实体。
 * 
 */
public class BpmDefineGlobal {

	/**
	 * ID
	 */
	private String id;
	/**
	 * 系统别名
	 */
	private String sysAlias;
	/**
	 *	绑定的BO定义
	 */
	private ProcBoDefine bo;
	/**
	 * 全局表单
	 */
	private IExtForm globalForm;
	/**
	 * 表单
	 */
	private IForm instForm;
	/**
	 * 意见列表
	 */
	private List<ProcFormOpinion> formOpinionList;
	/**
	 * 流程属性
	 */
	private List<Attribute> attributes;
	/**
	 * 提醒列表
	 */
	private List<IReminderDef> reminders;
	/**
	 * 流程变量
	 */
	private List<IBpmVariableDefine> variables;
	/**
	 *  通知规则
	 */
	private String procNotify;
	/**
	 * 字段权限、插件配置JSON
	 */
	private String pluginJson;

	/**
	 * Plain holder for a process definition's global settings. No field is defaulted, so every
	 * getter returns null until its setter has been called.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSysAlias() {
		return sysAlias;
	}

	public void setSysAlias(String sysAlias) {
		this.sysAlias = sysAlias;
	}

	public ProcBoDefine getBo() {
		return bo;
	}

	public void setBo(ProcBoDefine bo) {
		this.bo = bo;
	}
	
	
	
	/**
	 * @return the globalForm
	 */
	public IExtForm getGlobalForm() {
		return globalForm;
	}

	/**
	 * @param globalForm the globalForm to set
	 */
	public void setGlobalForm(IExtForm globalForm) {
		this.globalForm = globalForm;
	}

	/**
	 * @return the instForm
	 */
	public IForm getInstForm() {
		return instForm;
	}

	/**
	 * @param instForm the instForm to set
	 */
	public void setInstForm(IForm instForm) {
		this.instForm = instForm;
	}

	/**
	 * @return the formOpinionList
	 */
	public List<ProcFormOpinion> getFormOpinionList() {
		// Returns the stored list itself, not a copy. Changes a caller makes to it are seen by
		// this object and by anyone else holding it.
		return formOpinionList;
	}

	/**
	 * @param formOpinionList the formOpinionList to set
	 */
	public void setFormOpinionList(List<ProcFormOpinion> formOpinionList) {
		// Keeps the reference as given. Later changes to the caller's list show through here, and
		// null is accepted.
		this.formOpinionList = formOpinionList;
	}

	/**
	 * @return the attributes
	 */
	public List<Attribute> getAttributes() {
		// Same reference sharing as the opinion list applies to attributes.
		return attributes;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return the variables
	 */
	public List<IBpmVariableDefine> getVariables() {
		// Returns the held variable list directly. Callers should expect null when nothing was
		// set.
		return variables;
	}

	/**
	 * @param variables the variables to set
	 */
	public void setVariables(List<IBpmVariableDefine> variables) {
		this.variables = variables;
	}

	/**
	 * @return the procNotify
	 */
	public String getProcNotify() {
		return procNotify;
	}

	/**
	 * @param procNotify the procNotify to set
	 */
	public void setProcNotify(String procNotify) {
		this.procNotify = procNotify;
	}

	/**
	 * @return the pluginJson
	 */
	public String getPluginJson() {
		// Kept as raw JSON text. Nothing here parses or checks its content.
		return pluginJson;
	}

	/**
	 * @param pluginJson the pluginJson to set
	 */
	public void setPluginJson(String pluginJson) {
		this.pluginJson = pluginJson;
	}

	/**
	 * Returns the stored reminder list without copying, and it may be null.
	 */
	public List<IReminderDef> getReminders() {
		return reminders;
	}

	public void setReminders(List<IReminderDef> reminders) {
		this.reminders = reminders;
	}
	
}
