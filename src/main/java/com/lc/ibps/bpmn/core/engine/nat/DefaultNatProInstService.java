/*
 * Starts, suspends, resumes and ends engine process instances and reads or writes their variables
 * through the engine's runtime and management services. Both start methods go through start, which
 * copies the caller's variables, takes the callback out of the copy, hands it to BpmEngineListener
 * and makes curUser the engine's authenticated user. It then starts either at the definition's
 * start node or, through StartToDestinationCmd, at a chosen node. The previous authenticated user
 * is put back and the callback cleared in a finally block, so neither outlives this start, even
 * when it throws.
 */
package com.lc.ibps.bpmn.core.engine.nat;

import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.runtime.ProcessInstance;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 引擎流程实例服务，经引擎的 RuntimeService 完成，与业务数据在同一个 Spring 事务中。
 * <p>
 * 启动时流程变量 processInstanceFunction（保存BPM流程实例的回调）不交给引擎保存，
 * 而是交给引擎监听器，在引擎实例开始时以引擎实例ID调用。发起人是引擎中该实例的启动人。
 * </p>
 */
@Service
public class DefaultNatProInstService implements NatProInstService {

	/**
	 * 保存BPM流程实例的回调在流程变量中的名称
	 */
	private static final String INSTANCE_FUNCTION = "processInstanceFunction";

	@Resource
	@Lazy
	private RuntimeService runtimeService;
	@Resource
	@Lazy
	private ManagementService managementService;

	@Override
	public void startProcInst(String bpmnDefId, String bizKey, Map<String, Object> vars, String curUser) {
		start(bpmnDefId, bizKey, vars, curUser, null);
	}

	/**
	 * 只用第一个目标节点：实例从该节点开始执行。
	 */
	@Override
	public void startProcInst(String bpmnDefId, String bizKey, Map<String, Object> vars, String curUser, String[] destinations) {
		// A null or empty array fails here, and entries after the first are ignored.
		start(bpmnDefId, bizKey, vars, curUser, destinations[0]);
	}

	private void start(String bpmnDefId, String bizKey, Map<String, Object> vars, String curUser, String destination) {
		// Working on a copy leaves the caller's map unchanged when the callback entry is removed;
		// a null map fails here.
		Map<String, Object> engineVars = new HashMap<>(vars);
		// A missing entry gives a null callback, and a value of another type fails the cast with a
		// ClassCastException.
		CreateInstanceService function = (CreateInstanceService) engineVars.remove(INSTANCE_FUNCTION);
		// Saved so that the thread's previous user, which may be null, can be restored afterwards.
		String authenticatedUserId = Authentication.getAuthenticatedUserId();
		BpmEngineListener.setInstanceFunction(function);
		Authentication.setAuthenticatedUserId(curUser);
		try {
			// Only the four-argument start passes null, which starts at the definition's own start
			// node.
			if (destination == null) {
				runtimeService.startProcessInstanceById(bpmnDefId, bizKey, engineVars);
			} else {
				// The command has to run inside the engine's command context to reach the
				// deployment manager.
				managementService.executeCommand(new StartToDestinationCmd(bpmnDefId, bizKey, engineVars, destination));
			}
		} finally {
			Authentication.setAuthenticatedUserId(authenticatedUserId);
			BpmEngineListener.setInstanceFunction(null);
		}
	}

	@Override
	public void suspendProcInstById(String bpmnInstId) {
		runtimeService.suspendProcessInstanceById(bpmnInstId);
	}

	@Override
	public void activateProcInstById(String bpmnInstId) {
		runtimeService.activateProcessInstanceById(bpmnInstId);
	}

	/**
	 * The instance is deleted only while it is still running: one that is ending by itself (the
	 * engine's end of process is where this is called from then) or is already gone is left as it
	 * is.
	 */
	@Override
	public void endProcInst(String bpmnInstId) {
		// The query sees only running instances, so an unknown or finished ID gives null.
		ProcessInstance instance = runtimeService.createProcessInstanceQuery().processInstanceId(bpmnInstId).singleResult();
		if (instance != null && !instance.isEnded()) {
			// "end" is passed to the engine as the deletion reason.
			runtimeService.deleteProcessInstance(bpmnInstId, "end");
		}
	}

	@Override
	public Object getVariable(String executionId, String name) {
		// executionId may be an instance ID, since an engine process instance is its own root
		// execution.
		return runtimeService.getVariable(executionId, name);
	}

	@Override
	public void setVariable(String executionId, String name, Object value) {
		runtimeService.setVariable(executionId, name, value);
	}

	@Override
	public Map<String, Object> getVariables(String bpmnInstId) {
		return runtimeService.getVariables(bpmnInstId);
	}

	/**
	 * 启动流程实例，从给定的节点开始执行（代替开始节点），其余同引擎的启动。
	 */
	private static class StartToDestinationCmd implements Command<Void> {

		private final String bpmnDefId;
		private final String bizKey;
		private final Map<String, Object> vars;
		private final String destination;

		StartToDestinationCmd(String bpmnDefId, String bizKey, Map<String, Object> vars, String destination) {
			this.bpmnDefId = bpmnDefId;
			this.bizKey = bizKey;
			this.vars = vars;
			this.destination = destination;
		}

		@Override
		public Void execute(CommandContext commandContext) {
			DeploymentManager deploymentManager = commandContext.getProcessEngineConfiguration().getDeploymentManager();
			ProcessDefinitionEntity definition = deploymentManager.findDeployedProcessDefinitionById(bpmnDefId);
			// Building the instance directly skips the suspension check the engine's own start
			// makes, so the check is repeated here.
			if (deploymentManager.isProcessDefinitionSuspended(bpmnDefId)) {
				throw new ActivitiException("Cannot start process instance. Process definition " + definition.getName() + " (id = " + bpmnDefId + ") is suspended");
			}
			ActivityImpl initial = definition.findActivity(destination);
			if (initial == null) {
				// The node is checked before any instance exists, so a bad ID leaves nothing
				// behind.
				throw new ActivitiException("No node " + destination + " in process definition " + bpmnDefId);
			}
			// Passing initial makes the new execution begin at that node instead of the start
			// event, with bizKey as its business key.
			ExecutionEntity processInstance = definition.createProcessInstance(bizKey, initial);
			// Variables are set before start so that listeners on the first node can read them.
			processInstance.setVariables(vars);
			// Runs the instance from the chosen node until it reaches a wait state, all within
			// this command.
			processInstance.start();
			return null;
		}
	}
}
