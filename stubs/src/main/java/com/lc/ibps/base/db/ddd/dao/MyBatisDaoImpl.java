// Small replacement of outside code: the write DAO base over MyBatis.
package com.lc.ibps.base.db.ddd.dao;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * Runs the statements of the mapper whose namespace {@link #getNamespace()} names:
 * "create", "update" and "delete" (by id), and any named statement. A row created without a
 * create time gets the present time.
 */
public abstract class MyBatisDaoImpl<PK extends Serializable, P> implements IDao<PK, P>, Serializable {

	private static final long serialVersionUID = 1L;

	@Resource
	private transient SqlSessionTemplate sqlSessionTemplate;

	public abstract String getNamespace();

	protected String statement(String key) {
		return getNamespace() + "." + key;
	}

	protected SqlSessionTemplate getSqlSession() {
		return sqlSessionTemplate;
	}

	@Override
	public void create(P entity) {
		BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(entity);
		if (bean.isWritableProperty("createTime") && bean.getPropertyValue("createTime") == null) {
			bean.setPropertyValue("createTime", new Date());
		}
		sqlSessionTemplate.insert(statement("create"), entity);
	}

	@Override
	public void update(P entity) {
		sqlSessionTemplate.update(statement("update"), entity);
	}

	@Override
	public void delete(PK id) {
		sqlSessionTemplate.delete(statement("delete"), id);
	}

	@Override
	public int updateByKey(String key, Object params) {
		return sqlSessionTemplate.update(statement(key), params);
	}

	@Override
	public int deleteByKey(String key, Object params) {
		return sqlSessionTemplate.delete(statement(key), params);
	}
}
