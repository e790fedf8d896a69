// Small replacement of outside code: the repository base over a query DAO.
package com.lc.ibps.base.framework.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * Reads through {@link #getQueryDao()}. Of the two statement keys that findByKey and queryByKey
 * take, the first (the full rows) is run; the second names the id-only statement of a cached
 * read, which this replacement does not keep.
 */
public abstract class AbstractRepository<PK extends Serializable, P, D> implements IRepository<PK, P, D> {

	private final ThreadLocal<Boolean> forUpdate = ThreadLocal.withInitial(() -> Boolean.FALSE);
	private final ThreadLocal<Boolean> skipInternal = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public abstract Class<P> getPoClass();

	protected abstract IQueryDao<PK, P> getQueryDao();

	public String getInternalCacheName() {
		return getClass().getName();
	}

	public String getInternalType() {
		return getPoClass().getSimpleName();
	}

	/**
	 * Called with each row read by id, to load what belongs to it.
	 */
	public void getInternal(P p) {
	}

	/**
	 * Called with each list a query returns, to complete its rows for display.
	 */
	protected void buildInternalList(List<P> list) {
	}

	@Override
	public void setForUpdate() {
		forUpdate.set(Boolean.TRUE);
	}

	@Override
	public void removeForUpdate() {
		forUpdate.remove();
	}

	protected boolean isForUpdate() {
		return forUpdate.get();
	}

	/**
	 * Until {@link #removeSkipInternal()}, the rows this thread reads are returned as read,
	 * without {@link #getInternal(Object)} and {@link #buildInternalList(List)}.
	 */
	protected void setSkipInternal() {
		skipInternal.set(Boolean.TRUE);
	}

	protected void removeSkipInternal() {
		skipInternal.remove();
	}

	@Override
	public P get(PK id) {
		if (id == null) {
			return null;
		}
		P p = getQueryDao().get(id, isForUpdate());
		if (p != null && !skipInternal.get()) {
			getInternal(p);
		}
		return p;
	}

	@Override
	public List<P> query(QueryFilter queryFilter) {
		List<P> list = getQueryDao().query(queryFilter);
		if (!skipInternal.get()) {
			buildInternalList(list);
		}
		return list;
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		List<P> list = new ArrayList<>();
		if (ids != null) {
			for (PK id : ids) {
				P p = get(id);
				if (p != null) {
					list.add(p);
				}
			}
		}
		return list;
	}

	@Override
	public List<P> findAll() {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		return query(queryFilter);
	}

	@Override
	public List<P> findByKey(String key, String idsKey, Map<String, Object> params) {
		Map<String, Object> all = params == null ? new HashMap<>() : new HashMap<>(params);
		all.put("forUpdate", isForUpdate());
		return getQueryDao().findByKey(key, all);
	}

	/**
	 * As {@link #findByKey(String, String, Map)}, for a statement whose one parameter is the
	 * given value itself (no lock is taken).
	 */
	protected List<P> findByKey(String key, String idsKey, Object param) {
		return getQueryDao().findByKey(key, param);
	}

	protected List<P> queryByKey(String key, String idsKey, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("forUpdate", isForUpdate());
		List<P> list = getQueryDao().queryByKey(key, queryFilter);
		if (!skipInternal.get()) {
			buildInternalList(list);
		}
		return list;
	}

	/**
	 * Starts a parameter map: {@code b().a("defId", defId).p()}.
	 */
	protected ParamBuilder b() {
		return new ParamBuilder();
	}

	public static class ParamBuilder {
		private final Map<String, Object> params = new HashMap<>();

		public ParamBuilder a(String key, Object value) {
			params.put(key, value);
			return this;
		}

		public Map<String, Object> p() {
			return params;
		}
	}
}
