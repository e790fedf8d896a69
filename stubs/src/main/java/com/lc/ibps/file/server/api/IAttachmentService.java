// Small replacement of outside code: the attachments of the file service.
package com.lc.ibps.file.server.api;

import java.util.Map;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;

public interface IAttachmentService {

	/**
	 * The known attachments of the ids, by id: each its fileName, ext, creator, creatorName and
	 * createTimestamp (milliseconds, as text). Unknown ids are left out.
	 */
	APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo);
}
