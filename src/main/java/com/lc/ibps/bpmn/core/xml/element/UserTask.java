/*
 * Maps a userTask, adding its optional multiInstanceLoopCharacteristics child.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlElement;

/**
 * 用户任务 userTask；带多实例设置时为会签任务
 */
public class UserTask extends FlowElement {

	@XmlElement
	private MultiInstanceLoopCharacteristics multiInstanceLoopCharacteristics;

	/**
	 * Non-null whenever that child is present, even empty, since the mapped class reads no
	 * content.
	 */
	public MultiInstanceLoopCharacteristics getMultiInstanceLoopCharacteristics() {
		return multiInstanceLoopCharacteristics;
	}
}
