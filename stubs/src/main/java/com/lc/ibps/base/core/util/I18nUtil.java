// Small replacement of outside code: messages by key from the i18n/messages bundle.
package com.lc.ibps.base.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 国际化消息：按 key 从 i18n/messages.properties 取消息，没有这个 key 时返回 key 本身
 */
public class I18nUtil {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("i18n/messages", Locale.ROOT);

	public static String getMessage(String key) {
		if (key == null || !BUNDLE.containsKey(key)) {
			return key;
		}
		return BUNDLE.getString(key);
	}

	/**
	 * 消息中的 {0}、{1}… 依次替换为参数
	 */
	public static String getMessage(String key, Object[] args) {
		return MessageFormat.format(getMessage(key), args);
	}
}
