package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;

/**
 * 
 * <pre> 
 * 描述：附件表查询DAO接口
 * </pre>
 */
public interface BpmInstAttachmentQueryDao extends IQueryDao<String,BpmInstAttachmentPo> {

}
