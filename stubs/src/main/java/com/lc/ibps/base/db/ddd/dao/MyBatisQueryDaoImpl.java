// Small replacement of outside code: the query DAO base over MyBatis.
package com.lc.ibps.base.db.ddd.dao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.session.RowBounds;
import org.mybatis.spring.SqlSessionTemplate;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * Runs the read statements of the mapper whose namespace {@link #getNamespace()} names:
 * "get" (parameters id and forUpdate), "query" and any named statement. A filter reaches a
 * statement as its parameter map (see {@link QueryFilter#getParams()}); its page as row bounds.
 */
public abstract class MyBatisQueryDaoImpl<PK extends Serializable, P> implements IQueryDao<PK, P> {

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	public abstract String getNamespace();

	protected String statement(String key) {
		return getNamespace() + "." + key;
	}

	protected SqlSessionTemplate getSqlSession() {
		return sqlSessionTemplate;
	}

	@Override
	public P get(PK id) {
		return get(id, false);
	}

	@Override
	public P get(PK id, boolean forUpdate) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		params.put("forUpdate", forUpdate);
		return sqlSessionTemplate.selectOne(statement("get"), params);
	}

	@Override
	public P getByKey(String key, Object params) {
		List<P> list = sqlSessionTemplate.selectList(statement(key), params);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<P> findByKey(String key, Object params) {
		return sqlSessionTemplate.selectList(statement(key), params);
	}

	@Override
	public List<P> queryByKey(String key, QueryFilter queryFilter) {
		Page page = queryFilter.getPage();
		if (page == null) {
			return sqlSessionTemplate.selectList(statement(key), queryFilter.getParams());
		}
		return sqlSessionTemplate.selectList(statement(key), queryFilter.getParams(),
				new RowBounds((page.getPageNo() - 1) * page.getPageSize(), page.getPageSize()));
	}

	@Override
	public List<P> query(QueryFilter queryFilter) {
		return queryByKey("query", queryFilter);
	}

	@Override
	public Integer countByKey(String key, Object params) {
		Number count = sqlSessionTemplate.selectOne(statement(key), params);
		return count == null ? 0 : count.intValue();
	}
}
