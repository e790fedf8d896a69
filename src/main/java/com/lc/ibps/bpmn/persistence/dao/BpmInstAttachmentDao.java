package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;

/**
 * 
 * <pre> 
 * 描述：附件表 DAO接口
 * </pre>
 */
public interface BpmInstAttachmentDao extends IDao<String,BpmInstAttachmentPo>{

}
