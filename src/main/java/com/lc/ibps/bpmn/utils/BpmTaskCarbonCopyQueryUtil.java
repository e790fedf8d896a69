/*
 * Fills in display names on carbon-copy records by delegating to
 * BpmTaskCarbonCopyBuilder.buildTrans, which works on the given list, and rethrows any exception
 * wrapped in a BaseException.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.builder.BpmTaskCarbonCopyBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;

import java.util.List;

/**
 * 抄送查询工具
 */
public class BpmTaskCarbonCopyQueryUtil {

    /**
     *  获取并设置抄送信息的对应名称
     * @param list 抄送信息列表
     */
    public static void transfer(List<BpmTaskCarbonCopyPo> list) {
        try {
            BpmTaskCarbonCopyBuilder.buildTrans(list);
        }
        catch (Exception e) {
            throw new BaseException(e);
        }
    }
}
