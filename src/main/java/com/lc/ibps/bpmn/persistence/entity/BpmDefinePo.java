/*
 * Describes one version of a process definition and implements IBpmDefine over it. All fields are
 * plain values set by the mapper or a caller. The only behaviour beyond getters and setters is the
 * id alias and the JSON form produced by toString, and the extension object is held by reference.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：流程定义
 * </pre>
 * 主键是定义ID（defId），id 是它的别名。同一定义key的各个版本各占一行，isMain 为 Y 的是主版本。
 * bpmnXml 与 defSetting 只在带数据读取时才有值。
 */
public class BpmDefinePo implements IBpmDefine, Serializable {

	private static final long serialVersionUID = 1L;

	/** 定义ID */
	private String defId;
	/** 名称 */
	private String name;
	/** 定义key，同一流程的各版本相同 */
	private String defKey;
	/** 分类ID */
	private String typeId;
	/** 状态：draft 草稿、deploy 已发布、suspend 已挂起 */
	private String status;
	/** 测试状态：test 测试、run 正式 */
	private String testStatus;
	/** 版本号，同一定义key内从1递增 */
	private Integer version;
	/** 是否主版本：Y/N */
	private String isMain;
	/** 引擎中的流程定义ID */
	private String bpmnDefId;
	/** 引擎中的部署ID */
	private String bpmnDeployId;
	/** 父流程定义ID（为父流程的外部子流程节点单独设置的定义） */
	private String parentDefId;
	/** 父流程中外部子流程节点的ID */
	private String parentNodeId;
	/** 绑定的业务对象编码 */
	private String boCode;
	/** 绑定的业务对象版本 */
	private Integer boVersion;
	/** BPMN XML */
	private String bpmnXml;
	/** 流程设置JSON：global 全局设置，nodes 节点设置 */
	private String defSetting;
	/** 创建人 */
	private String createBy;
	/** 创建时间 */
	private Date createTime;
	/** 更新人 */
	private String updateBy;
	/** 更新时间 */
	private Date updateTime;
	/** 扩展信息（带数据读取时有值） */
	private BpmDefineExtPo bpmDefineExtPo;

	/**
	 * id and defId are one field: getId returns defId, and setId("d1") followed by getDefId()
	 * gives "d1", so setting either overwrites the other.
	 */
	public String getId() {
		return defId;
	}

	public void setId(String id) {
		this.defId = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		// Nothing here checks or assigns the version number; keeping it increasing within a defKey
		// is left to whoever saves the row.
		this.version = version;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		// isMain is a string flag, not a boolean, and this class does not ensure that only one
		// version per key is main; that rests on the code that writes it.
		this.isMain = isMain;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnDeployId() {
		return bpmnDeployId;
	}

	public void setBpmnDeployId(String bpmnDeployId) {
		this.bpmnDeployId = bpmnDeployId;
	}

	public String getParentDefId() {
		return parentDefId;
	}

	public void setParentDefId(String parentDefId) {
		this.parentDefId = parentDefId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public Integer getBoVersion() {
		return boVersion;
	}

	public void setBoVersion(Integer boVersion) {
		this.boVersion = boVersion;
	}

	public String getBpmnXml() {
		return bpmnXml;
	}

	/**
	 * The XML and the settings JSON are held as raw strings and are never parsed here.
	 */
	public void setBpmnXml(String bpmnXml) {
		this.bpmnXml = bpmnXml;
	}

	public String getDefSetting() {
		return defSetting;
	}

	public void setDefSetting(String defSetting) {
		this.defSetting = defSetting;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public BpmDefineExtPo getBpmDefineExtPo() {
		return bpmDefineExtPo;
	}

	/**
	 * The extension object is stored by reference, so changes made to it after setting show
	 * through this definition.
	 */
	public void setBpmDefineExtPo(BpmDefineExtPo bpmDefineExtPo) {
		this.bpmDefineExtPo = bpmDefineExtPo;
	}

	/**
	 * JSON of the fields, so a list of definitions prints as a JSON array.
	 */
	@Override
	public String toString() {
		// Passes the whole object to JacksonUtil, so when bpmnXml and defSetting are loaded a
		// printed definition may carry both large strings.
		return JacksonUtil.toJsonString(this);
	}
}
