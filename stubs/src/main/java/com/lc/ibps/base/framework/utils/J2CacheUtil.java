// Small replacement of outside code: access to the J2Cache channel.
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;

import net.oschina.j2cache.CacheChannel;

import org.springframework.beans.BeansException;

/**
 * J2Cache 缓存通道
 */
public class J2CacheUtil {

	/**
	 * Spring 上下文中的缓存通道
	 */
	public static CacheChannel getChannel() {
		return AppUtil.getBean(CacheChannel.class);
	}

	/**
	 * 是否有可用的缓存通道
	 */
	public static boolean isCaching() {
		try {
			return getChannel() != null;
		} catch (BeansException e) {
			return false;
		}
	}
}
