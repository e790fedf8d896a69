// Small replacement of outside code: a system (application) of the platform (a row of sys_system).
package com.lc.ibps.common.serv.persistence.entity;

import java.io.Serializable;

public class SystemPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String mobileFieldData;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Which fields (JSON) the system shows of an instance on mobile. */
	public String getMobileFieldData() {
		return mobileFieldData;
	}

	public void setMobileFieldData(String mobileFieldData) {
		this.mobileFieldData = mobileFieldData;
	}
}
