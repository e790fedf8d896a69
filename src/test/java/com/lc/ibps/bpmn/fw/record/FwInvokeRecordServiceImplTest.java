/*
 * Tests that failed outgoing calls are recorded in bpm_message_err: a task notification to an
 * unknown receiver and a failed file upload handed over as a map. Records are written
 * asynchronously, so the test polls the table with JdbcTemplate until both rows appear, matching
 * them by the logged-in user stored as creator.
 */
package com.lc.ibps.bpmn.fw.record;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.fw.record.FwInvokeRecordService;
import com.lc.ibps.bpmn.BaseTest;
import com.lc.ibps.bpmn.TestData;
import com.lc.ibps.bpmn.api.constant.FwMessageType;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.utils.FwMessageBuildUtil;
import com.lc.ibps.bpmn.utils.FwNotifyUtil;

/**
 * Failed calls are written in the background: the test commits, waits for them and removes what
 * it committed.
 */
@Transactional(propagation = Propagation.NOT_SUPPORTED)
class FwInvokeRecordServiceImplTest extends BaseTest {

	@Resource
	private FwInvokeRecordService fwInvokeRecordService;
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Test
	void aFailedSendAndAFailedUploadAreStoredWithTheirData() throws Exception {
		// Definition fd1, instance fi1 and node task1 are the values the recorded message must
		// carry.
		BpmTaskPo task = TestData.task(TestData.def("fd1", "leave"), "task1", "fi1", "fu1");
		// fu1 is the creator the polling query filters on.
		TestData.login("fu1");
		try {
			// The receiver "nobody" is not a known user, so the send is expected to fail and be
			// recorded.
			FwNotifyUtil.notifySpecial(FwMessageType.BPMN_REMINDER.getKey(), task.getId(),
					Arrays.asList(FwMessageBuildUtil.buildIdentity("nobody", "无名", "employee")), "tpl-fail");
			Map<String, Object> upload = new HashMap<>();
			upload.put("type", "uploadFile");
			upload.put("baseMessageMap", Map.of("fileName", "a.pdf"));
			upload.put("exceptionMessage", "上传失败");
			// The map's "type", "baseMessageMap" and "exceptionMessage" become the row's type,
			// JSON base_message and exception_message.
			fwInvokeRecordService.recordFileInvokeAsync(upload);

			List<Map<String, Object>> rows = Collections.emptyList();
			// Polls up to 100 times at 100 ms, about 10 seconds, and stops once both rows are
			// present.
			for (int i = 0; i < 100 && rows.size() < 2; i++) {
				Thread.sleep(100);
				// Ordering by type puts "message" before "uploadFile", which the index checks
				// below rely on.
				rows = jdbcTemplate.queryForList("select type, base_message, exception_message from bpm_message_err where create_by = 'fu1' order by type");
			}
			assertEquals(2, rows.size());
			Map<String, Object> message = JacksonUtil.toMap((String) rows.get(0).get("base_message"));
			assertEquals(Arrays.asList("message", "nobody", "tpl-fail", "fi1", "fd1", "task1", "消息接收人【nobody】不存在"),
					Arrays.asList(rows.get(0).get("type"), message.get("account"), message.get("templateCode"), message.get("instId"), message.get("defId"),
							message.get("nodeId"), rows.get(0).get("exception_message")));
			assertEquals(Arrays.asList("uploadFile", "{\"fileName\":\"a.pdf\"}", "上传失败"),
					Arrays.asList(rows.get(1).get("type"), rows.get(1).get("base_message"), rows.get(1).get("exception_message")));
			// The failed send must not also leave a row in fw_message.
			assertEquals(0, jdbcTemplate.queryForObject("select count(*) from fw_message where template_code = 'tpl-fail'", Integer.class));
		} finally {
			TestData.login(null);
			TestData.clean();
		}
	}
}
