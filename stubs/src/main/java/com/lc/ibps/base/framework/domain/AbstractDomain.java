// Small replacement of outside code: the domain base, writing through a DAO.
package com.lc.ibps.base.framework.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * Creates, updates and deletes Po rows through {@link #getInternalDao()}. A Po created without an
 * id gets a new one, and one without a tenant the current tenant.
 */
public abstract class AbstractDomain<PK extends Serializable, P> implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient Function<PK, P> functionGet;

	protected abstract void init();

	public abstract Class<P> getPoClass();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	public boolean isUpdateLogOpenning() {
		return false;
	}

	public String getInternalCacheName() {
		return getClass().getName();
	}

	public String getInternalType() {
		return getClass().getSimpleName();
	}

	/**
	 * How a cached Po is loaded by id, where a domain gives its own way.
	 */
	protected Function<PK, P> getInternalFunctionGet() {
		return functionGet;
	}

	protected void setFunctionGet(Function<PK, P> functionGet) {
		this.functionGet = functionGet;
	}

	protected IDao<PK, P> getDao() {
		return getInternalDao();
	}

	protected IQueryDao<PK, P> getQueryDao() {
		return getInternalQueryDao();
	}

	public void create(P p) {
		BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(p);
		if (BeanUtils.isEmpty(bean.getPropertyValue("id"))) {
			bean.setPropertyValue("id", UniqueIdUtil.getId());
		}
		if (bean.isWritableProperty("tenantId") && BeanUtils.isEmpty(bean.getPropertyValue("tenantId"))) {
			bean.setPropertyValue("tenantId", TenantContext.getCurrentTenantId());
		}
		createInternal(p);
	}

	protected void createInternal(P p) {
		getInternalDao().create(p);
	}

	public void update(P p) {
		updateInternal(p);
	}

	protected void updateInternal(P p) {
		getInternalDao().update(p);
	}

	/**
	 * Runs the update statement of the given key with the Po, whose id is the given one.
	 */
	public void update(String key, PK id, P p) {
		getInternalDao().updateByKey(key, p);
	}

	/**
	 * Runs the update statement of the given key with the parameters; ids names the row or rows
	 * (one id or a list) it changes.
	 */
	public void update(String key, Object ids, Map<String, Object> params) {
		getInternalDao().updateByKey(key, params);
	}

	/**
	 * Runs the delete statement of the given key with the parameters; ids names the row or rows
	 * (one id or a list) it removes.
	 */
	public void delete(String key, Object ids, Map<String, Object> params) {
		getInternalDao().deleteByKey(key, params);
	}

	/**
	 * Starts a parameter map: {@code b().a("instId", instId).p()}.
	 */
	protected AbstractRepository.ParamBuilder b() {
		return new AbstractRepository.ParamBuilder();
	}

	/**
	 * Creates the Po when it has no id yet, else updates it.
	 */
	public void save(P p) {
		if (BeanUtils.isEmpty(PropertyAccessorFactory.forBeanPropertyAccess(p).getPropertyValue("id"))) {
			create(p);
		} else {
			update(p);
		}
	}

	public void delete(PK id) {
		deleteInternal(id);
	}

	protected void deleteInternal(PK id) {
		getInternalDao().delete(id);
	}

	@SuppressWarnings("unchecked")
	public void deleteByIds(PK... ids) {
		if (ids != null) {
			for (PK id : ids) {
				delete(id);
			}
		}
	}

	public void createBatch(List<P> list) {
		for (P p : list) {
			create(p);
		}
	}

	public void updateBatch(List<P> list) {
		for (P p : list) {
			update(p);
		}
	}
}
