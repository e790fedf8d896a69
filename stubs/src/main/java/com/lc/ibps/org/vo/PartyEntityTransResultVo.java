// Small replacement of outside code: the org service's answer naming the executors of tasks.
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One result an entry of the request, by the entry's id.
 */
public class PartyEntityTransResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, TransResultVo> results = new HashMap<>();

	public void addTransResultVo(TransResultVo vo) {
		results.put(vo.id, vo);
	}

	/**
	 * The result of the entry of the id, null when the request had none.
	 */
	public TransResultVo getTransResultVo(String id) {
		return results.get(id);
	}

	/**
	 * The executors' names and party-type names (each joined by ","), and the users they stand
	 * for: the employees themselves and the members of the other parties.
	 */
	public static class TransResultVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;
		private final String queryName;
		private final String queryTypeName;
		private final Set<String> userIds;

		public TransResultVo(String id, String queryName, String queryTypeName, Set<String> userIds) {
			this.id = id;
			this.queryName = queryName;
			this.queryTypeName = queryTypeName;
			this.userIds = userIds;
		}

		public String getQueryName() {
			return queryName;
		}

		public String getQueryTypeName() {
			return queryTypeName;
		}

		/**
		 * Whether the user is one of the executors, in person or as a member of an executor
		 * party.
		 */
		public boolean validateExecutor(String userId) {
			return userIds.contains(userId);
		}
	}
}
