// Small replacement of outside code: a request to the org service to name the executors of tasks.
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry a task (or handled record): its executors, each party id with its party type, and
 * the ids to leave out.
 */
public class PartyEntityTransVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<TransVo> trans = new ArrayList<>();

	public List<TransVo> getTrans() {
		return trans;
	}

	public static class TransVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;
		private Map<String, String> transMap = new LinkedHashMap<>();
		private final List<String> removeIds = new ArrayList<>();

		public TransVo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		/** Party id to party type ("employee", "org", "position", "role", "group"). */
		public Map<String, String> getTransMap() {
			return transMap;
		}

		public void setTransMap(Map<String, String> transMap) {
			this.transMap = transMap;
		}

		/** Party ids not to count among the executors. */
		public List<String> getRemoveIds() {
			return removeIds;
		}
	}
}
