package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmInstAttachment;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[流程附件概览]获取实体
 * </pre>
 */
public interface BpmInstAttachmentRepository extends IRepository<String, BpmInstAttachmentPo,BpmInstAttachment> {

      /**
     * 获取树类型数据
     * @param parentId 父级ID
     * @return 
     */
	List<BpmInstAttachmentPo> findTreeData(String parentId);


}
