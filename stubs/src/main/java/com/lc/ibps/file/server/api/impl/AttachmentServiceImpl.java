// Small replacement of outside code: the attachments of the file service, over the table file_attachment.
package com.lc.ibps.file.server.api.impl;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.file.server.api.IAttachmentService;

@Service
public class AttachmentServiceImpl implements IAttachmentService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo) {
		Map<String, Map<String, String>> attachments = new LinkedHashMap<>();
		for (String id : idKeyVo.getIds()) {
			List<Map<String, String>> rows = jdbcTemplate.query("select file_name, ext, creator, creator_name, create_time from file_attachment where id = ?",
					(rs, i) -> {
						Map<String, String> attachment = new HashMap<>();
						attachment.put("fileName", rs.getString("file_name"));
						attachment.put("ext", rs.getString("ext"));
						attachment.put("creator", rs.getString("creator"));
						attachment.put("creatorName", rs.getString("creator_name"));
						Timestamp createTime = rs.getTimestamp("create_time");
						attachment.put("createTimestamp", createTime == null ? null : String.valueOf(createTime.getTime()));
						return attachment;
					}, id);
			if (!rows.isEmpty()) {
				attachments.put(id, rows.get(0));
			}
		}
		return new APIResult<>(attachments);
	}
}
