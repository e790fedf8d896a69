/*
 * Fills in display names on handled-task records through BpmTaskHandledBuilder.buildNames, passing
 * the current user's id from the request context; any exception, including one from the context
 * lookup, is rethrown wrapped in a BaseException.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.builder.BpmTaskHandledBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;

import java.util.List;

/**
 * 已办查询工具
 */
public class BpmTaskHandledQueryUtil {

    /**
     *  获取并设置已办任务的对应名称
     * @param list 任务信息列表
     */
    public static void transfer(List<BpmTaskHandledPo> list) {
        try {
            String userId = ContextUtil.getCurrentUserId();
            BpmTaskHandledBuilder.buildNames(list, userId);
        }
        catch (Exception e) {
            throw new BaseException(e);
        }
    }
}
