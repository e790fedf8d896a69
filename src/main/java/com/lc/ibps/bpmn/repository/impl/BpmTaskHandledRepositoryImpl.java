/*
 * Gives the inherited repository its record class and query DAO, and post-processes loaded lists
 * in the buildInternalList hook with BpmTaskHandledQueryUtil.transfer. countExists calls the DAO
 * directly rather than the inherited finders.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskHandled;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskHandledQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;
import com.lc.ibps.bpmn.repository.BpmTaskHandledRepository;
import com.lc.ibps.bpmn.utils.BpmTaskHandledQueryUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：记录会签任务，驳回任务，强制跳转，强制结束实现类
 * </pre>
 */
@Repository
public class BpmTaskHandledRepositoryImpl extends AbstractRepository<String, BpmTaskHandledPo, BpmTaskHandled> implements BpmTaskHandledRepository {
    @Resource
    @Lazy
    private BpmTaskHandledQueryDao bpmTaskHandledQueryDao;

    @Override
    public Class<BpmTaskHandledPo> getPoClass() {
        return BpmTaskHandledPo.class;
    }

    @Override
    protected IQueryDao<String, BpmTaskHandledPo> getQueryDao() {
        return bpmTaskHandledQueryDao;
    }

    @Override
    protected void buildInternalList(List<BpmTaskHandledPo> list) {
       // Null or empty lists return untouched, so transfer only ever receives rows.
       if(BeanUtils.isEmpty(list)) {
           return;
       }
       BpmTaskHandledQueryUtil.transfer(list);
    }

    /**
     * Passes the whole QueryFilter to the countExists statement and returns the rows exactly as
     * the DAO gives them.
     */
    @Override
    public List<BpmTaskHandledPo> countExists(QueryFilter queryFilter) {
        // Read without building the names: only presence matters.
        return bpmTaskHandledQueryDao.queryByKey("countExists", queryFilter);
    }
}
