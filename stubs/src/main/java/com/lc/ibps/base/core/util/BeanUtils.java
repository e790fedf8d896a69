// Small replacement of outside code: emptiness tests and property copies of beans.
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public class BeanUtils {

	/**
	 * True for null, a blank string, and an empty collection, map or array.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * Copies the non-null readable properties of source onto the writable ones of target; a null
	 * source copies nothing.
	 */
	public static void copyNotNullProperties(Object target, Object source) {
		if (source == null) {
			return;
		}
		BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(source);
		BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
		for (java.beans.PropertyDescriptor pd : from.getPropertyDescriptors()) {
			String name = pd.getName();
			if (from.isReadableProperty(name) && to.isWritableProperty(name)) {
				Object value = from.getPropertyValue(name);
				if (value != null) {
					to.setPropertyValue(name, value);
				}
			}
		}
	}

	/**
	 * Copies the readable properties of source onto the writable ones of target.
	 */
	public static void copyProperties(Object source, Object target) {
		org.springframework.beans.BeanUtils.copyProperties(source, target);
	}

	/**
	 * A deep copy through Java serialization.
	 */
	public static Object copy(Object source) {
		return org.springframework.util.SerializationUtils.deserialize(org.springframework.util.SerializationUtils.serialize(source));
	}

	public static void setProperty(Object bean, String name, Object value) {
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		if (wrapper.isWritableProperty(name)) {
			wrapper.setPropertyValue(name, value);
		}
	}

	/**
	 * Whether clazz is parent or inherits from it.
	 */
	public static boolean isInherit(Class<?> clazz, Class<?> parent) {
		return parent.isAssignableFrom(clazz);
	}
}
