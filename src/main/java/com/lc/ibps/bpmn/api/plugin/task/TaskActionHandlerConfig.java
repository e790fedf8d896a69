/*
 * Loads the task action definitions once at startup and answers lookups by action name. init reads
 * a JSON array from the classpath into a map keyed by name that keeps insertion order, and every
 * getter reads only that map. Handler beans are not cached: each call resolves them by bean name
 * from the Spring context. ActionHandlerDefine is the Jackson target type for each array entry.
 */
package com.lc.ibps.bpmn.api.plugin.task;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * 任务操作配置：操作名到操作定义及其处理器。
 * 操作定义读自 task-action-handlers.json，按文件中的顺序保存；处理器是 Spring Bean，
 * 在用到时按定义中的 Bean 名取得。
 */
@Component("taskActionHandlerConfig")
public class TaskActionHandlerConfig {

	/**
	 * 操作定义文件（类路径）
	 */
	private static final String DEFINE_FILE = "task-action-handlers.json";

	/**
	 * LinkedHashMap keeps file order for getAllActionHandlerDefList. If two entries share a name,
	 * the later one replaces the value but keeps the earlier entry's position.
	 */
	private final Map<String, ActionHandlerDefine> defineMap = new LinkedHashMap<>();

	/**
	 * Runs after injection. A missing or unreadable file throws IOException, which makes the bean
	 * fail to initialise.
	 */
	@PostConstruct
	public void init() throws IOException {
		String json;
		// try-with-resources closes the classpath stream even when reading fails.
		try (InputStream in = new ClassPathResource(DEFINE_FILE).getInputStream()) {
			// Decoded as UTF-8 so that non-ASCII descriptions read correctly.
			json = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		}
		// Each array element becomes one ActionHandlerDefine through its setters, and its name
		// becomes the map key.
		for (ActionHandlerDefine def : JacksonUtil.getDTOList(json, ActionHandlerDefine.class)) {
			defineMap.put(def.getName(), def);
		}
	}

	/**
	 * 所有操作定义，按定义文件中的顺序
	 */
	public List<ITaskActionHandlerDefine> getAllActionHandlerDefList() {
		// A fresh list each call, so changes a caller makes to it do not reach the map.
		return new ArrayList<>(defineMap.values());
	}

	/**
	 * 操作名对应的定义，没有时为 null
	 */
	public ITaskActionHandlerDefine getTaskActionHandlerDef(String actionName) {
		return defineMap.get(actionName);
	}

	/**
	 * 操作名对应的处理器 Bean；操作不存在或没有服务端处理器时为 null
	 */
	public ITaskActionHandler getTaskActionHandler(String actionName) {
		ActionHandlerDefine def = defineMap.get(actionName);
		// A known action with no handler name returns null here, so callers cannot tell it apart
		// from an unknown action.
		if (def == null || def.getHandler() == null) {
			return null;
		}
		// Looked up by bean name on every call rather than held in a field.
		return AppUtil.getBean(def.getHandler());
	}

	/**
	 * 定义文件中的一个操作
	 */
	public static class ActionHandlerDefine implements ITaskActionHandlerDefine {

		private String name;
		private String description;
		private String supportType;
		private ActionType actionType;
		private boolean defaultInit;
		private boolean supportScript;
		/**
		 * 处理器的 Bean 名，只在按钮的操作不经服务端处理时为空
		 */
		private String handler;

		@Override
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		@Override
		public String getSupportType() {
			return supportType;
		}

		public void setSupportType(String supportType) {
			this.supportType = supportType;
		}

		@Override
		public ActionType getActionType() {
			return actionType;
		}

		public void setActionType(ActionType actionType) {
			this.actionType = actionType;
		}

		@Override
		public boolean isDefaultInit() {
			return defaultInit;
		}

		public void setDefaultInit(boolean defaultInit) {
			this.defaultInit = defaultInit;
		}

		@Override
		public boolean isSupportScript() {
			return supportScript;
		}

		public void setSupportScript(boolean supportScript) {
			this.supportScript = supportScript;
		}

		public String getHandler() {
			return handler;
		}

		public void setHandler(String handler) {
			this.handler = handler;
		}
	}
}
