// Small replacement of outside code: unique ids for new rows.
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

public class UniqueIdUtil {

	/**
	 * A new snowflake id as a string, increasing over time.
	 */
	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}
}
