// Small replacement of outside code: collection utilities.
package com.lc.ibps.base.core.util;

import java.util.List;

/**
 * 集合工具
 */
public class Collections {

	/**
	 * 列表的深拷贝（经 Java 序列化），元素须可序列化
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> list) {
		return (List<T>) BeanUtils.copy(list);
	}
}
