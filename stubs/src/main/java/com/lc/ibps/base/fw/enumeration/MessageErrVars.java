// Small replacement of outside code: the kinds of failed calls to the outside servers.
package com.lc.ibps.base.fw.enumeration;

public enum MessageErrVars {
	/** A message that could not be sent. */
	MESSAGE_ERR("message"),
	/** A signature (certificate) call that failed. */
	CERTIFICATE_ERR("certificate"),
	/** A file upload that failed. */
	UPLOAD_FILE_ERR("uploadFile");

	private final String key;

	MessageErrVars(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
