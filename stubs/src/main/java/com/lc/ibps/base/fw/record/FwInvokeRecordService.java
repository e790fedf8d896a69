// Small replacement of outside code: where the outside servers' calls are recorded.
package com.lc.ibps.base.fw.record;

import java.util.Map;

/**
 * Records a call to the signature, file or message server. The map holds "type" (a key of
 * MessageErrVars), "baseMessageMap" (what the call was about) and "exceptionMessage" (why it
 * failed). The module implements it.
 */
public interface FwInvokeRecordService {

	void recordSignatureInvokeAsync(Map<String, Object> recordDataMap);

	void recordFileInvokeAsync(Map<String, Object> recordDataMap);

	void recordMessageInvokeAsync(Map<String, Object> recordDataMap);
}
