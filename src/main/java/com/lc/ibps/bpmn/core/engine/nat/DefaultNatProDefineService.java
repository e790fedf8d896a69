package com.lc.ibps.bpmn.core.engine.nat;

import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;

import java.util.Date;

import javax.annotation.Resource;

import org.activiti.engine.RepositoryService;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 引擎流程定义服务，经引擎的 RepositoryService 完成。
 * 引擎与业务数据在同一个 Spring 事务中。
 */
@Service
public class DefaultNatProDefineService implements NatProDefineService {

	@Resource
	@Lazy
	private RepositoryService repositoryService;

	/**
	 * The resource gets the ".bpmn" suffix the engine deploys as a process. The XSD check is off:
	 * the process is still parsed and validated by the engine, and the definition's own extension
	 * elements need not follow the BPMN schema.
	 */
	@Override
	public String deploy(String name, String bpmnXml) {
		// Returns the deployment id. getProcessDefinitionIdByDeployId turns it into the definition
		// id.
		return repositoryService.createDeployment()
				.name(name)
				.addString(name + ".bpmn", bpmnXml)
				.disableSchemaValidation()
				.deploy()
				.getId();
	}

	@Override
	public String getProcessDefinitionIdByDeployId(String deployId) {
		// A deployment made by deploy holds a single .bpmn resource, so at most one definition
		// matches.
		return repositoryService.createProcessDefinitionQuery().deploymentId(deployId).singleResult().getId();
	}

	/**
	 * The change is made at once, whatever the date: the definition's status and its instances
	 * change at once on the caller's side, and the engine's job executor, which would make a
	 * dated change later, does not run.
	 */
	@Override
	public void suspendProcessDefinitionById(String processDefinitionId, boolean suspendProcessInstances, Date suspensionDate) {
		repositoryService.suspendProcessDefinitionById(processDefinitionId, suspendProcessInstances, null);
	}

	/**
	 * Made at once, whatever the date, as the suspension is.
	 */
	@Override
	public void activateProcessDefinitionById(String processDefinitionId, boolean activateProcessInstances, Date activationDate) {
		repositoryService.activateProcessDefinitionById(processDefinitionId, activateProcessInstances, null);
	}
}
