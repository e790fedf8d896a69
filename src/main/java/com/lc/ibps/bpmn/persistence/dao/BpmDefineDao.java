package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * 
 * <pre> 
 * 描述：流程定义 DAO接口
 * </pre>
 */
public interface BpmDefineDao extends IDao<String, BpmDefinePo> {

}
