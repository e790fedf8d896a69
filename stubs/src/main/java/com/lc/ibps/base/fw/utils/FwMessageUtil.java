// Small replacement of outside code: the message server, keeping each message it sends in a table.
package com.lc.ibps.base.fw.utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.fw.enumeration.MessageErrVars;
import com.lc.ibps.base.fw.record.FwInvokeRecordService;

/**
 * A message sent by template goes to each receiver the org tables know (by user id or account):
 * it is kept in fw_message (receiver, its name, type, template code, content). A receiver they do
 * not know cannot be delivered to; that failure is handed to {@link FwInvokeRecordService}.
 */
public class FwMessageUtil {

	/**
	 * The template variables naming one receiver: "receivers" holds its code (user id or
	 * account) under "receiver" and its name under "name".
	 */
	public static Map<String, List<Map<String, String>>> buildSendMessageVariables(String receiver, String name) {
		Map<String, String> one = new HashMap<>();
		one.put("receiver", receiver);
		one.put("name", name);
		List<Map<String, String>> receivers = new ArrayList<>();
		receivers.add(one);
		Map<String, List<Map<String, String>>> variables = new HashMap<>();
		variables.put("receivers", receivers);
		return variables;
	}

	/**
	 * Sends the message of the template to each receiver of the variables. The content is the
	 * base message (task, account, name, actionType...) as JSON, and its type the base message's
	 * actionType.
	 */
	public static void sendMessageByTemplate(String templateCode, Map<String, List<Map<String, String>>> variables, Map<String, Object> baseMessageMap) {
		JdbcTemplate jdbc = AppUtil.getBean(JdbcTemplate.class);
		String content = JacksonUtil.toJsonString(baseMessageMap);
		Object type = baseMessageMap.get("actionType");
		for (Map<String, String> receiver : variables.getOrDefault("receivers", Collections.emptyList())) {
			String code = receiver.get("receiver");
			List<String> userIds = jdbc.queryForList("select id from org_user where id = ? or account = ?", String.class, code, code);
			if (userIds.isEmpty()) {
				Map<String, Object> base = new HashMap<>(baseMessageMap);
				base.put("templateCode", templateCode);
				Map<String, Object> record = new HashMap<>();
				record.put("type", MessageErrVars.MESSAGE_ERR.getKey());
				record.put("baseMessageMap", base);
				record.put("exceptionMessage", "消息接收人【" + code + "】不存在");
				AppUtil.getBean(FwInvokeRecordService.class).recordMessageInvokeAsync(record);
				continue;
			}
			jdbc.update("insert into fw_message (id, receiver, receiver_name, type, template_code, content, create_time) values (?, ?, ?, ?, ?, ?, ?)",
					UniqueIdUtil.getId(), userIds.get(0), receiver.get("name"), type == null ? null : type.toString(), templateCode, content,
					new Timestamp(System.currentTimeMillis()));
		}
	}
}
