/*
 * Fills in owner and participant-type display names on pending-task records. transfer builds one
 * batched translation request for the whole list, sends it to the party entity service, and copies
 * non-blank names back onto each task matched by its id. Each phase is timed by a thread-local
 * stop watch keyed by a fresh id. transferForFm instead hands all naming to BpmTaskBuilder, using
 * a Redis template supplied by the caller.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.builder.BpmTaskBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.io.Serializable;
import java.util.List;

import org.slf4j.event.Level;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 待办查询工具
 */
public class BpmTaskQueryUtil {
	/**
	 *  获取并设置待办任务的所属人名称和参与者类型名称
	 * @param list 任务信息列表
	 */
	public static void transfer(List<BpmTaskPo> list) {
        // A fresh id keeps this call's stop watch apart from any other running at the same time;
        // the finally block prints and stops it even when a step throws.
        final String localId = UniqueIdUtil.getId();
        String step = "stop watch pending transferForeach";
        try {
            StopWatchUtil.initAndStartLocal(localId, Level.DEBUG, step, "buildTrans");
            final PartyEntityTransVo trans = BpmTaskBuilder.buildTrans(list, ContextUtil.getCurrentUserId());
            StopWatchUtil.stopAndStartNewLocal(localId, step, "trans");
            IPartyEntityService partyEntityService = AppUtil.getBean(IPartyEntityService.class);
            APIResult<PartyEntityTransResultVo> result = partyEntityService.trans(trans);

            // A failed service result becomes a NotRequiredI18nException carrying the service's
            // state and cause, which the catch below wraps again in a BaseException.
            if(result.isFailed()){
                throw new NotRequiredI18nException(result.getState(), result.getCause());
            }

            StopWatchUtil.stopAndStartNewLocal(localId, step, "applyTrans");
            PartyEntityTransResultVo resultVo = result.getData();
            for (BpmTaskPo po : list) {
                // Tasks with no entry in the result, or with blank names, keep whatever owner and
                // type names they already had.
                PartyEntityTransResultVo.TransResultVo vo = resultVo.getTransResultVo(po.getId());
                if (null != vo) {
                    String names = vo.getQueryName();
                    if (StringUtil.isNotBlank(names)) {
                        po.setOwnerName(names);
                    }
                    String typeNames = vo.getQueryTypeName();
                    if (StringUtil.isNotBlank(typeNames)) {
                        po.setPartyTypeName(typeNames);
                    }

                }
            }
        }
        catch (Exception e) {
            throw new BaseException(e);
        }
        finally {
            StopWatchUtil.stopAndPrintLocal(localId, step);
        }
    }
    
    /**
	 *  获取并设置待办任务的对应名称
     * @param list 任务信息列表
     * @param redisTemplate redis缓存操作模版
     */
    public static void transferForFm(List<BpmTaskPo> list, RedisTemplate<String, Serializable> redisTemplate) {
        BpmTaskBuilder.buildNames(list, ContextUtil.getCurrentUserId(), redisTemplate);
    }
}
