/*
 * Transactional service that records one use of an approval phrase by handing it to the
 * BpmCommonStatment domain bean. Blank text is skipped.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 常用语服务实现类。
 */
@Service
@Transactional
public class BpmCommonStatmentServiceImpl implements BpmCommonStatmentService {

	/**
	 * The domain object is injected as a bean and does the counting and inserting.
	 */
	@Resource
	@Lazy
	private BpmCommonStatment bpmCommonStatment;

	@Override
	public void updateTimes(String content, String userId, String actionName) {
		// 没有意见时不记录常用语
		if (StringUtil.isBlank(content)) {
			return;
		}
		// The call runs inside the transaction opened by the class-level @Transactional. Only
		// content is checked, and userId and actionName are passed through unchecked.
		bpmCommonStatment.updataTimes(content, userId, actionName);
	}
}
