// Small replacement of outside code: a list of ids sent to another service.
package com.lc.ibps.cloud.vo;

import java.io.Serializable;
import java.util.List;

public class IdKeyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> ids;

	public IdKeyVo(List<String> ids) {
		this.ids = ids;
	}

	public List<String> getIds() {
		return ids;
	}
}
