/*
 * Copies a map's keys into a new list in the map's iteration order; a null map gives an
 * unmodifiable empty list.
 */
package com.bramenix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ListHelper {

	public static List<?> convertMapKeysToList(Map<?, ?> items) {
		List list;

		if (items == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList(items.size());

			for (Object obj : items.keySet()) {
				list.add(obj);
			}
		}

		return list;
	}
}
