package com.lc.ibps.bpmn;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * The sample definition of the tests (src/test/resources/bpmn/leave.bpmn): start, task1, a
 * gateway on days, task2, end; its settings carry a business object, a reminder and the node
 * attributes the node sync settings read.
 */
public final class Definitions {

	public static final String SETTING = "{\"global\":{\"id\":\"leave\",\"sysAlias\":\"oa\","
			+ "\"bo\":{\"code\":\"leave\",\"name\":\"请假单\",\"version\":1,\"saveMode\":\"table\"}},"
			+ "\"nodes\":[{\"id\":\"task1\",\"nodeType\":\"userTask\",\"attributes\":[{\"name\":\"autoUpdateExecutorSetting\",\"value\":\"Y\"},"
			+ "{\"name\":\"sendMessageExecutorChange\",\"value\":\"N\"}]},"
			+ "{\"id\":\"task2\",\"nodeType\":\"userTask\",\"attributes\":[]},{\"id\":\"end\",\"nodeType\":\"end\",\"attributes\":[]}]}";

	private Definitions() {
	}

	public static String xml() {
		try (InputStream in = Definitions.class.getResourceAsStream("/bpmn/leave.bpmn")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static BpmDefinePo leave() {
		BpmDefinePo po = new BpmDefinePo();
		po.setName("请假");
		po.setDefKey("leave");
		po.setBpmnXml(xml());
		po.setDefSetting(SETTING);
		return po;
	}

	/**
	 * Deploys the sample definition as BpmDefine.deploy does it; gives the stored definition.
	 */
	public static BpmDefinePo deployLeave() {
		BpmDefinePo po = leave();
		AppUtil.getBean(BpmDefine.class).deploy(po);
		return po;
	}
}
