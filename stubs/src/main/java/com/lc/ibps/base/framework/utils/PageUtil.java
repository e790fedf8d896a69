// Small replacement of outside code: paging of a list held in memory.
package com.lc.ibps.base.framework.utils;

import java.util.ArrayList;
import java.util.List;

public class PageUtil {

	/**
	 * The rows of the page (numbered from 1) of the given size, among the first total rows of
	 * the list; an empty list past the end.
	 */
	public static <T> List<T> buildList(List<T> list, int pageNo, int pageSize, int total) {
		int end = Math.min(total, list.size());
		int from = Math.max(pageNo - 1, 0) * pageSize;
		if (from >= end) {
			return new ArrayList<>();
		}
		return new ArrayList<>(list.subList(from, Math.min(from + pageSize, end)));
	}
}
