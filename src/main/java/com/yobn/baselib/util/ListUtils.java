package com.yobn.baselib.util;

import java.util.List;

/**
 * List 工具
 */
public class ListUtils {

	/** null 或没有元素 */
	public static <V> boolean isEmpty(List<V> list) {
		// Null counts as empty, so there is no separate null check.
		return list == null || list.size() == 0;
	}
}
