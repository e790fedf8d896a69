// Small replacement of outside code: two values together.
package com.lc.ibps.base.core.util.optional;

import java.io.Serializable;

public final class Pair<F, S> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final F first;
	private final S second;

	private Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> of(F first, S second) {
		return new Pair<>(first, second);
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
