// Small replacement of outside code: helpers over an HTTP request.
package com.lc.ibps.cloud.utils;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * The client's address: the first of X-Forwarded-For, else X-Real-IP, else the remote
	 * address; null without a request.
	 */
	public static String getIpAddr(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && !ip.isBlank() && !"unknown".equalsIgnoreCase(ip)) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (ip != null && !ip.isBlank() && !"unknown".equalsIgnoreCase(ip)) {
			return ip;
		}
		return request.getRemoteAddr();
	}
}
