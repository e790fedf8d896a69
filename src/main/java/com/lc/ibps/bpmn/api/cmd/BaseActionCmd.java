/*
 * Concrete commands extend this class, which implements every ActionCmd getter and adds the
 * setters that callers fill before the command runs. Each map getter returns the live map, so
 * changes made through it are seen by everyone holding the command, including listeners that fetch
 * it back by instance ID. getVar joins the two variable maps into one lookup, favouring process
 * variables.
 */
package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 流程操作命令的公共部分：用户、业务数据、流程变量和传递变量。
 * <p>
 * 创建命令时记下当前线程的请求属性和日志上下文，命令交给其他线程执行时由执行方恢复。
 * 请求属性不可序列化，复制命令（序列化）后为空。
 * </p>
 */
public abstract class BaseActionCmd implements ActionCmd, Serializable {

	private static final long serialVersionUID = 1L;

	private String instId;
	private String businessKey;
	private String curUser;
	private String curUserName;
	private String curAccount;
	private String tenantId;
	private String busData;
	private String dataMode;
	private String jumpType;
	private String destination;
	private String nodeUsers;
	private String formOptions;
	private String version;
	/**
	 * 流程变量，启动或办理时交给引擎。
	 */
	private Map<String, Object> variables = new HashMap<>();
	/**
	 * 传递变量，只在本次操作的命令中传递。
	 */
	private Map<String, Object> transitVars = new HashMap<>();
	/**
	 * 节点ID与指定执行人。
	 */
	private Map<String, List<BpmIdentity>> bpmIdentities = new HashMap<>();
	private Map<String, DataObjectModel> boInstDataMap = new HashMap<>();
	/**
	 * MDC may return null when the creating thread had no logging context, so this can be null.
	 */
	private Map<String, String> mdc;
	/**
	 * Null when the command was built outside a servlet request.
	 */
	private transient ServletRequestAttributes servletRequestAttributes;

	/**
	 * The snapshot is taken only here, so a command built on a worker thread captures that
	 * thread's state, not the original request's.
	 */
	public BaseActionCmd() {
		mdc = MDC.getCopyOfContextMap();
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// A null attributes value fails instanceof too, so without any request the field simply
		// stays null.
		if (attributes instanceof ServletRequestAttributes) {
			servletRequestAttributes = (ServletRequestAttributes) attributes;
		}
	}

	@Override
	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	@Override
	public String getCurUser() {
		return curUser;
	}

	public void setCurUser(String curUser) {
		this.curUser = curUser;
	}

	@Override
	public String getCurUserName() {
		return curUserName;
	}

	public void setCurUserName(String curUserName) {
		this.curUserName = curUserName;
	}

	public String getCurAccount() {
		return curAccount;
	}

	public void setCurAccount(String curAccount) {
		this.curAccount = curAccount;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getBusData() {
		return busData;
	}

	public void setBusData(String busData) {
		this.busData = busData;
	}

	public String getDataMode() {
		return dataMode;
	}

	public void setDataMode(String dataMode) {
		this.dataMode = dataMode;
	}

	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getNodeUsers() {
		return nodeUsers;
	}

	public void setNodeUsers(String nodeUsers) {
		this.nodeUsers = nodeUsers;
	}

	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	/**
	 * Replaces the map object rather than copying into it, so later addVariable calls write into
	 * the caller's map; passing null makes addVariable, getVariable, cleanVariables and getVar
	 * throw NullPointerException.
	 */
	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	/**
	 * 取一个流程变量，没有时返回null。
	 */
	public Object getVariable(String name) {
		return variables.get(name);
	}

	/**
	 * 清空流程变量。
	 */
	public void cleanVariables() {
		variables.clear();
	}

	@Override
	public Map<String, Object> getTransitVars() {
		return transitVars;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getTransitVars(String key) {
		// The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller
		// assigns the result, not here; a missing key yields null for any T.
		return (T) transitVars.get(key);
	}

	public void addTransitVars(String key, Object value) {
		transitVars.put(key, value);
	}

	/**
	 * 把给定的传递变量全部加入，同名的覆盖。
	 */
	public void putTransitVars(Map<String, Object> vars) {
		// Entries of vars overwrite same-named ones: existing {a=1} plus {a=2, b=3} gives {a=2,
		// b=3}; a null argument throws NullPointerException.
		transitVars.putAll(vars);
	}

	/**
	 * 清空传递变量。
	 */
	public void cleanTransitVars() {
		transitVars.clear();
	}

	@Override
	public Object getVar(String name) {
		// containsKey, not a null check, picks the source, so a process variable set to null hides
		// a transit variable of the same name: with variables {x=null} and transitVars {x=5},
		// getVar("x") returns null.
		if (variables.containsKey(name)) {
			return variables.get(name);
		}
		return transitVars.get(name);
	}

	public Map<String, List<BpmIdentity>> getBpmIdentities() {
		return bpmIdentities;
	}

	public void setBpmIdentities(Map<String, List<BpmIdentity>> bpmIdentities) {
		this.bpmIdentities = bpmIdentities;
	}

	@Override
	public Map<String, DataObjectModel> getBoInstDataMap() {
		return boInstDataMap;
	}

	/**
	 * Returns the captured map itself, which may be null.
	 */
	public Map<String, String> getMDC() {
		return mdc;
	}

	public ServletRequestAttributes getServletRequestAttributes() {
		return servletRequestAttributes;
	}
}
