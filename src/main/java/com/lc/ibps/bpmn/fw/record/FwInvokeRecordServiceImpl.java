/*
 * Receives invocation record maps and passes file and message records unchanged to
 * FwExecErrUtil.saveBpmExecErr; the class-level @Transactional makes each call run inside a Spring
 * transaction.
 */
package com.lc.ibps.bpmn.fw.record;

import com.lc.ibps.base.fw.record.FwInvokeRecordService;
import com.lc.ibps.bpmn.utils.FwExecErrUtil;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FwInvokeRecordServiceImpl implements FwInvokeRecordService  {

	@Override
	public void recordSignatureInvokeAsync(Map<String, Object> recordDataMap) {

	}

	@Override
	public void recordFileInvokeAsync(Map<String, Object> recordDataMap) {
		FwExecErrUtil.saveBpmExecErr(recordDataMap);
	}

	@Override
	public void recordMessageInvokeAsync(Map<String, Object> recordDataMap) {
		FwExecErrUtil.saveBpmExecErr(recordDataMap);
	}

}
