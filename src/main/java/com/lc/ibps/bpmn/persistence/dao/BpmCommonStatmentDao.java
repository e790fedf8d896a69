package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

/**
 * 
 * <pre> 
 * 描述：常用语 DAO接口
 * </pre>
 */
public interface BpmCommonStatmentDao extends IDao<String,BpmCommonStatmentPo>{

}
