// Small replacement of outside code: the read side of one kind of Po.
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.query.QueryFilter;

/**
 * @param <D> the domain that writes this Po
 */
public interface IRepository<PK extends Serializable, P, D> {

	P get(PK id);

	List<P> query(QueryFilter queryFilter);

	List<P> findByIds(List<PK> ids);

	List<P> findAll();

	/**
	 * The rows of the named statement; the second key names its id-only form.
	 */
	List<P> findByKey(String key, String idsKey, Map<String, Object> params);

	/**
	 * Until {@link #removeForUpdate()}, the rows this thread reads are locked to its
	 * transaction.
	 */
	void setForUpdate();

	void removeForUpdate();
}
