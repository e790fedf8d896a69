// Small replacement of outside code: the push (web socket) server, keeping each pushed message in a table.
package com.lc.ibps.socket.utils;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

public class SocketMessageUtil {

	/**
	 * Pushes a message to each receiver: one row of socket_message a receiver, with the sender,
	 * the type, the subject and content, the level (e.g. "error"), where it shows (e.g.
	 * "bottom-right") and how long (ms).
	 */
	public static void pushSomebodiesMessage(List<String> receivers, String sender, String type, String content, String subject, String level,
			String position, long duration) {
		JdbcTemplate jdbc = AppUtil.getBean(JdbcTemplate.class);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (String receiver : receivers) {
			jdbc.update("insert into socket_message (id, receiver, sender, type, subject, content, level, position, duration, create_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					UniqueIdUtil.getId(), receiver, sender, type, subject, content, level, position, duration, now);
		}
	}
}
