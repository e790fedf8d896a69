// Small replacement of outside code: the query DAO of the base framework.
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.api.base.query.QueryFilter;

/**
 * Read access to one Po's table through its mapper statements.
 */
public interface IQueryDao<PK extends Serializable, P> {

	P get(PK id);

	/**
	 * Reads one row by id, locking it when forUpdate is set.
	 */
	P get(PK id, boolean forUpdate);

	/**
	 * The first row the statement of the given key returns, or null.
	 */
	P getByKey(String key, Object params);

	List<P> findByKey(String key, Object params);

	/**
	 * Runs the statement of the given key with the filter's conditions, sorts and page.
	 */
	List<P> queryByKey(String key, QueryFilter queryFilter);

	/**
	 * Runs the "query" statement with the filter's conditions, sorts and page.
	 */
	List<P> query(QueryFilter queryFilter);

	Integer countByKey(String key, Object params);
}
