// Small replacement of outside code: a user of the platform.
package com.lc.ibps.api.base.model;

public interface User {

	String getUserId();

	String getFullname();
}
