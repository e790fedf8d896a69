/*
 * Stores the attachments of a process instance and replaces its set of non-sealed attachments in
 * one call. createBatchs fills in defaults, asks the file service's transfer call for each
 * attachment's name, extension, creator and creation time, and then inserts the rows. updateNoSeal
 * checks that the instance exists and resumes it if it is suspended. It then compares the incoming
 * list with the stored non-sealed rows, deletes stale rows, inserts only the new ones through
 * createBatchs, and saves the caller's note in the instance extension record.
 */
package com.lc.ibps.bpmn.domain;

import cn.hutool.core.date.DateUtil;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.persistence.dao.BpmInstAttachmentDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstAttachmentQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstAttachmentRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.file.server.api.IAttachmentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 *实例附件
 */
@Service
public class BpmInstAttachment extends AbstractDomain<String, BpmInstAttachmentPo> {

	private static final long serialVersionUID = 686113871548513438L;
	@Resource
	@Lazy
	private BpmInstAttachmentDao bpmInstAttachmentDao;
	@Resource
	@Lazy
	private BpmInstAttachmentQueryDao bpmInstAttachmentQueryDao;
	@Resource
	@Lazy
	private BpmInstAttachmentRepository bpmInstAttachmentRepository;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private BpmProcInstService bpmProcInstService;
	@Resource
	@Lazy
	private IAttachmentService attachmentService;
	@Resource
	@Lazy
	private BpmInstExtQueryDao bpmInstExtQueryDao;
	@Resource
	@Lazy
	private BpmInstExtDao bpmInstExtDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmInstAttachmentPo> getPoClass() {
		return BpmInstAttachmentPo.class;
	}

	@Override
	protected IDao<String, BpmInstAttachmentPo> getInternalDao() {
		return bpmInstAttachmentDao;
	}

	@Override
	protected IQueryDao<String, BpmInstAttachmentPo> getInternalQueryDao() {
		return bpmInstAttachmentQueryDao;
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * Each attachment is marked primary. A blank seal becomes "N" and a blank type name gets the
	 * default one, while seal "Y" forces the sealed type name, even over a name the caller set. A
	 * null or empty list does nothing.
	 */
	public void createBatchs(List<BpmInstAttachmentPo> attachments) {
		if(BeanUtils.isNotEmpty(attachments)){
			List<String> ids = Lists.newArrayList();
			for (BpmInstAttachmentPo bpmInstAttachmentPo : attachments) {
				ids.add(bpmInstAttachmentPo.getAttachmentId());
				bpmInstAttachmentPo.setPrimary("Y");
				if(StringUtil.isBlank(bpmInstAttachmentPo.getSeal())){
					bpmInstAttachmentPo.setSeal("N");
				}
				if(StringUtil.isBlank(bpmInstAttachmentPo.getTypeName())){
					bpmInstAttachmentPo.setTypeName("普通附件");
				}
				if("Y".equals(bpmInstAttachmentPo.getSeal())){
					bpmInstAttachmentPo.setTypeName("盖章附件");
				}
			}

			// 附件转换
			IdKeyVo idKeyVo = new IdKeyVo(ids);
			// All ids go to the file service in one request, and the reply maps each attachment id
			// to its metadata fields.
			APIResult<Map<String, Map<String, String>>> result = attachmentService.transfer(idKeyVo);
			// If the transfer fails or returns no data, the rows keep the name, type and creator
			// the caller supplied and are still inserted.
			if (result.isSuccess() && BeanUtils.isNotEmpty(result.getData())) {
				Map<String, Map<String, String>> dataMap = result.getData();
				for (BpmInstAttachmentPo bpmInstAttachmentPo : attachments) {
					Map<String, String> attaMap = dataMap.get(bpmInstAttachmentPo.getAttachmentId());
					bpmInstAttachmentPo.setAttachmentName(attaMap.get("fileName"));
					bpmInstAttachmentPo.setAttachmentType(attaMap.get("ext"));
					bpmInstAttachmentPo.setCreateBy(attaMap.get("creator"));
					bpmInstAttachmentPo.setCreateName(attaMap.get("creatorName"));
					// createTimestamp is parsed as a long and passed to hutool's DateUtil.date,
					// which reads it as epoch milliseconds.
					bpmInstAttachmentPo.setCreateTime(DateUtil.date(Long.valueOf(attaMap.get("createTimestamp"))).toJdkDate());
				}
			}
			this.createBatch(attachments);
		}
    }
    /**
	 * 更新非盖章附件
	 *
	 * @param note
	 * @param attachments
	 */
	public void updateNoSeal(String note, List<BpmInstAttachmentPo> attachments) {
    	// The instance id is taken from the first element only, so the list must be non-empty and
    	// every element is treated as belonging to that instance.
    	String instId = attachments.get(0).getInstId();
        BpmInstPo bpmInstPo = bpmInstRepository.get(instId);
        if (BeanUtils.isEmpty(bpmInstPo)) {
            throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_NO_FIND.getCode(), StateEnum.ERROR_BPMN_INSTANCE_NO_FIND.getText());
        }

        // A suspended instance is recovered before its attachments change; any other status is
        // left as it is.
        if (ProcInstStatus.STATUS_SUSPEND.getKey().equalsIgnoreCase(bpmInstPo.getStatus())) {
            bpmProcInstService.recoverProcInst(instId, bpmInstPo.getBpmnInstId());
    	}

        List<BpmInstAttachmentPo> storedAttachments = bpmInstAttachmentRepository.findByKey("findNoSealByInstId",
                "findIdsNoSealByInstId", b().a("instId",instId).p());

        Map<String, BpmInstAttachmentPo> storedAttachmentMap = new HashMap<String, BpmInstAttachmentPo>();
        // 按类型和附件id比较
        if (BeanUtils.isNotEmpty(storedAttachments)) {
            for (BpmInstAttachmentPo storedAttachment : storedAttachments) {
                // Stored rows are keyed as "type:attachmentId", so the same file id with a
                // different type counts as a different attachment.
                String key = StringUtil.build(storedAttachment.getAttachmentType(), ":", storedAttachment.getAttachmentId());
                storedAttachmentMap.put(key, storedAttachment);
            }
        }

        // Incoming entries whose key is still in the map are removed from the caller's list in
        // place, and their stored row is taken out of the map. For example, stored {pdf:a1,
        // doc:a2} and incoming {pdf:a1, png:a3} leave incoming {png:a3} and map {doc:a2}. A second
        // incoming entry with a key that was already removed stays in the list.
        Iterator<BpmInstAttachmentPo> it = attachments.iterator();
        while (it.hasNext()) {
            BpmInstAttachmentPo po = it.next();
            String key = StringUtil.build(po.getAttachmentType(), ":", po.getAttachmentId());
            BpmInstAttachmentPo rpo = storedAttachmentMap.remove(key);
            if (BeanUtils.isNotEmpty(rpo)) {
                it.remove();
            }
        }

        // 删除无用的附件
        List<String> deleteIds = new ArrayList<String>();// 需要删除的附件
        // Whatever is left in the map had no incoming match, so those rows are deleted by primary
        // id; in the example only the doc:a2 row is removed.
        if (BeanUtils.isNotEmpty(storedAttachmentMap)) {
            Collection<BpmInstAttachmentPo> rpos = storedAttachmentMap.values();
            for (BpmInstAttachmentPo rpo : rpos) {
                deleteIds.add(rpo.getId());
            }
            // Matched rows are kept; createBatchs below inserts only the incoming attachments
            // that matched none.
            this.delete("deleteByIds", deleteIds,b().a("ids",deleteIds).p());
        }
        // 添加
        createBatchs(attachments);

        // 先进行查询，如果有就更新，没有就新增
		BpmInstExtPo bpmInstExtPo = bpmInstExtQueryDao.get(instId);
		// The extension record uses the instance id as its own id. It is created on first use;
		// after that, only its attachment-update note is overwritten.
		if (BeanUtils.isEmpty(bpmInstExtPo)) {
			bpmInstExtPo = new BpmInstExtPo();
			bpmInstExtPo.setId(instId);
			bpmInstExtPo.setAttaUpdateNote(note);
			bpmInstExtDao.create(bpmInstExtPo);
		} else {
			bpmInstExtPo.setAttaUpdateNote(note);
			bpmInstExtDao.update(bpmInstExtPo);
		}
    }
}
