/*
 * Maps an embedded subProcess, holding its own nodes and flows in one list in document order. Each
 * entry's type is picked by element name, as in Process.
 */
package com.lc.ibps.bpmn.core.xml.element;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * 内嵌子流程 subProcess
 */
public class SubProcess extends FlowElement {

	/**
	 * The same thirteen names as Process, including subProcess itself, so nesting repeats to any
	 * depth. Elements read here belong only to this list, not to the enclosing Process list.
	 */
	@XmlElements({
			@XmlElement(name = "startEvent", type = StartEvent.class),
			@XmlElement(name = "endEvent", type = EndEvent.class),
			@XmlElement(name = "userTask", type = UserTask.class),
			@XmlElement(name = "exclusiveGateway", type = ExclusiveGateway.class),
			@XmlElement(name = "parallelGateway", type = ParallelGateway.class),
			@XmlElement(name = "inclusiveGateway", type = InclusiveGateway.class),
			@XmlElement(name = "subProcess", type = SubProcess.class),
			@XmlElement(name = "callActivity", type = CallActivity.class),
			@XmlElement(name = "scriptTask", type = ScriptTask.class),
			@XmlElement(name = "serviceTask", type = ServiceTask.class),
			@XmlElement(name = "receiveTask", type = ReceiveTask.class),
			@XmlElement(name = "sendTask", type = SendTask.class),
			@XmlElement(name = "sequenceFlow", type = SequenceFlow.class) })
	private List<FlowElement> flowElements = new ArrayList<FlowElement>();

	/** 子流程内的节点和连线，按 XML 中的顺序 */
	public List<FlowElement> getFlowElements() {
		return flowElements;
	}
}
