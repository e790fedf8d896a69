package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

/**
 * 
 * <pre> 
 * 描述：常用语查询DAO接口
 * </pre>
 */
public interface BpmCommonStatmentQueryDao extends IQueryDao<String,BpmCommonStatmentPo> {

}
