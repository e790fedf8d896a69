/*
 * Maps a process element: its name, its inherited id and extensionElements, and one flat list
 * holding each node and sequence flow in document order. The Java subclass of each entry is picked
 * from the child's element name. Its concrete type therefore tells what kind of element it was.
 */
package com.lc.ibps.bpmn.core.xml.element;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * 流程 process：节点、连线和流程级扩展设置
 */
public class Process extends BaseElement {

	@XmlAttribute
	private String name;

	/**
	 * Only these thirteen element names are collected; any other child matches none and does not
	 * enter the list. SubProcess repeats the same list, so a new node type must be added to both.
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

	public String getName() {
		return name;
	}

	/** 节点和连线，按 XML 中的顺序 */
	public List<FlowElement> getFlowElements() {
		return flowElements;
	}
}
