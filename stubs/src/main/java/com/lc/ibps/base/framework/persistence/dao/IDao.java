// Small replacement of outside code: the write DAO of the base framework.
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;

/**
 * Write access to one Po's table through its mapper statements.
 */
public interface IDao<PK extends Serializable, P> {

	void create(P entity);

	void update(P entity);

	void delete(PK id);

	/**
	 * Runs the update statement of the given key with the given parameter.
	 */
	int updateByKey(String key, Object params);

	/**
	 * Runs the delete statement of the given key with the given parameter.
	 */
	int deleteByKey(String key, Object params);
}
