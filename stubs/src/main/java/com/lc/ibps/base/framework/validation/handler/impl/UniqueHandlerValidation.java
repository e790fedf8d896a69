// Small replacement of outside code: a validation that lets only one handler at a time work on a key.
package com.lc.ibps.base.framework.validation.handler.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes keys (within a category) for one handler: a key another handler holds is refused until
 * that handler releases it, or until its hold expires.
 */
public class UniqueHandlerValidation {

	/** Held keys ("category:key") and the time (ms) each hold ends, Long.MAX_VALUE for none. */
	private static final Map<String, Long> HELD = new ConcurrentHashMap<>();

	private final String category;
	private final long holdMillis;
	private final List<String> taken = new ArrayList<>();

	/**
	 * @param holdMillis how long a key stays held at most; null holds it until released
	 */
	public UniqueHandlerValidation(String category, Long holdMillis) {
		this.category = category;
		this.holdMillis = holdMillis == null ? -1 : holdMillis;
	}

	/**
	 * Takes the key; false when another handler holds it.
	 */
	public boolean take(String key) {
		String heldKey = category + ":" + key;
		long now = System.currentTimeMillis();
		long until = holdMillis < 0 ? Long.MAX_VALUE : now + holdMillis;
		boolean[] got = { false };
		HELD.compute(heldKey, (k, v) -> {
			if (v == null || v < now) {
				got[0] = true;
				return until;
			}
			return v;
		});
		if (got[0]) {
			taken.add(heldKey);
		}
		return got[0];
	}

	/**
	 * Releases the keys this validation took.
	 */
	public void release() {
		for (String heldKey : taken) {
			HELD.remove(heldKey);
		}
		taken.clear();
	}
}
