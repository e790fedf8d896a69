/*
 * Reads a user's process authorizations and folds them into one rights object per definition key.
 * The DAO returns the user's authorization rows for one right type, or with a null right type when
 * isAll is set. Each row marks its own type as "Y" on the rights object of its key. The result
 * always holds the comma-joined keys, and holds the per-key map only when isRight is true.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程授权：一条授权记录给一个用户一个流程定义（按key）的一种授权。
 */
@Repository
public class BpmAuthRepositoryImpl implements BpmAuthRepository {
	@Resource
	@Lazy
	private BpmAuthQueryDao bpmAuthQueryDao;

	@Override
	public Map<String, Object> getActRightByUserId(String userId, String rightType, boolean isRight, boolean isAll) {
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("rightType", isAll ? null : rightType);
		// Rows come back in statement order, and that order decides the order of the keys below.
		List<BpmAuthPo> auths = bpmAuthQueryDao.findByKey("findByUserRightType", params);

		// 按流程定义key合并同一流程的各类授权，key保持查询的顺序
		Map<String, AuthorizeRightVo> authRightMap = new LinkedHashMap<>();
		for (BpmAuthPo auth : auths) {
			// computeIfAbsent makes one rights object per key, so later rows with the same key
			// update that same object.
			AuthorizeRightVo right = authRightMap.computeIfAbsent(auth.getDefKey(), k -> new AuthorizeRightVo());
			right.setRightByAuthorizeType("Y", auth.getRightType());
		}

		Map<String, Object> result = new HashMap<>();
		// Rows with keys A, B, A give "A,B" because the LinkedHashMap keeps first-seen order; no
		// rows give an empty string.
		result.put("authIds", String.join(",", authRightMap.keySet()));
		if (isRight) {
			result.put("authRightMap", authRightMap);
		}
		return result;
	}
}
