// Small replacement of outside code: what the form service answers to a save of business data.
package com.lc.ibps.base.bo.model;

import java.io.Serializable;

public class BoResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	public BoResultVo(String id) {
		this.id = id;
	}

	/** The id (primary key) the data was saved under. */
	public String getId() {
		return id;
	}
}
