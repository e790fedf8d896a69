// Small replacement of outside code: a builder that fills a new object through its setters.
package com.lc.ibps.base.framework.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * {@code Builder.of(Vo::new).with(Vo::setName, name).build()}: the setters given run, in order,
 * on the new object when it is built.
 */
public class Builder<T> {

	private final Supplier<T> instantiator;
	private final List<Consumer<T>> modifiers = new ArrayList<>();

	private Builder(Supplier<T> instantiator) {
		this.instantiator = instantiator;
	}

	public static <T> Builder<T> of(Supplier<T> instantiator) {
		return new Builder<>(instantiator);
	}

	public <V> Builder<T> with(BiConsumer<T, V> setter, V value) {
		modifiers.add(t -> setter.accept(t, value));
		return this;
	}

	public T build() {
		T t = instantiator.get();
		modifiers.forEach(m -> m.accept(t));
		return t;
	}
}
