/*
 * Records workflow execution errors asynchronously and builds the error entity from a loosely
 * typed map. saveBpmExecErr turns the caller's map into a BpmMessageErrPo on the calling thread,
 * stamping it with the current tenant and user. It then hands a DisruptorEngine event to a worker
 * that restores the captured context, picks the tenant data source and saves the record. The map's
 * "type" entry chooses how its "baseMessageMap" is serialised into the "baseMessage" string before
 * the entity is built.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.fw.enumeration.MessageErrVars;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.domain.BpmMessageErr;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.Date;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常处理工具
 *
 */
public class FwExecErrUtil {

	protected static Logger logger = LoggerFactory.getLogger(FwExecErrUtil.class);

	/**
	 * When no DisruptorEngine bean is present the error is dropped and nothing is saved.
	 */
	public static void saveBpmExecErr(Map<String, Object> recordDataMap) {
		DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
		if(BeanUtils.isEmpty(disruptorEngine)) {
			if(logger.isDebugEnabled()) {
				logger.warn("DisruptorEngine is null.");
			}
			return;
		}
		// The context is read here, on the calling thread, because the lambda below runs later on
		// a disruptor worker thread that does not hold it.
		final ContextModelVo contextVo = ContextUtil.getContextVo();
		Function<BpmMessageErrPo, Void> execution = (vo) -> {
			if(BeanUtils.isEmpty(vo)) {
				return null;
			}
			try {
				ContextUtil.setContextVo(contextVo);
				// With tenancy on, the save is routed to the current tenant's data source alias; a
				// blank alias leaves the default data source in place.
				if (TenantUtil.isTenantEnabled()){
					String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
					if (StringUtil.isNotBlank(dsAlias)) {
						DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
						TenantContext.setTenantDsAlias(dsAlias);
					}
				}
				BpmMessageErr bpmMessageErr = AppUtil.getBean(BpmMessageErr.class);
				// A failed save is only logged and is not passed back to the caller, who returned
				// long before.
				bpmMessageErr.save(vo);
			} catch (Exception e) {
				logger.error("流程错误日志记录失败:{}", e.getMessage(), e);
			} finally {
				// 清除ContextUtil
				ContextUtil.cleanAll();
				TenantContext.clear();
				DbContextHolder.clearDataSource();
			}
			return null;
		};

		// 构建json入参
		buildRecordDataJson(recordDataMap);
		// 构建执行bean
		BpmMessageErrPo executionInput = buildBpmMessageErrPo(recordDataMap);

		DisruptorModel<BpmMessageErrPo> model = new DisruptorModel<BpmMessageErrPo>();
		// The caller's logging MDC travels with the event so the worker's log lines keep the same
		// diagnostic context.
		model.setContext(LogUtil.getMDC());
		model.setExecution(execution);
		model.setExecutionInput(executionInput);
		disruptorEngine.publishEvent(model);
	}

	/*
	 * 构造json数据
	 */
	private static void buildRecordDataJson(Map<String, Object> recordDataMap) {
		// "type" must be present; a null value throws here, and a type matching none of the three
		// keys leaves the map unchanged.
		String type = (String)recordDataMap.get("type");

		if(type.equals(MessageErrVars.MESSAGE_ERR.getKey())) {
			buildRecordDataJsonMessageErr(recordDataMap);
		}else if(type.equals(MessageErrVars.CERTIFICATE_ERR.getKey())) {
			buildRecordDataJsonCertificateErr(recordDataMap);
		}else if(type.equals(MessageErrVars.UPLOAD_FILE_ERR.getKey())) {
			buildRecordDataJsonUploadFileErr(recordDataMap);
		}
	}

	/**
	 * Expects a non-null "baseMessageMap". With a non-blank taskId whose task is found, it adds
	 * instId, defId and nodeId from the stored task, then writes the whole map as JSON under
	 * "baseMessage".
	 */
	private static void buildRecordDataJsonMessageErr(Map<String, Object> recordDataMap) {
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		Map<String, Object> baseMessageMap = (Map<String, Object>)recordDataMap.get("baseMessageMap");
		String taskId = (String)baseMessageMap.get("taskId");
		String templateCode = (String)baseMessageMap.get("templateCode");
		if(StringUtil.isNotBlank(taskId)) {
			baseMessageMap.put("taskId", taskId);
			baseMessageMap.put("templateCode", templateCode);
			BpmTaskPo bpmTaskPo = bpmTaskRepository.get(taskId);
			if(BeanUtils.isNotEmpty(bpmTaskPo)) {
				baseMessageMap.put("instId", bpmTaskPo.getProcInstId());
				baseMessageMap.put("defId", bpmTaskPo.getProcDefId());
				baseMessageMap.put("nodeId", bpmTaskPo.getNodeId());
			}
		}
		if(BeanUtils.isNotEmpty(baseMessageMap)) {
			recordDataMap.put("baseMessage", JacksonUtil.toJsonString(baseMessageMap));
		}
	}

	private static void buildRecordDataJsonCertificateErr(Map<String, Object> recordDataMap) {
	}

	private static void buildRecordDataJsonUploadFileErr(Map<String, Object> recordDataMap) {
		// Serialises the map as given, with no lookups; an absent or empty map leaves
		// "baseMessage" unset.
		Map<String, Object> baseMessageMap = (Map<String, Object>)recordDataMap.get("baseMessageMap");
		if(BeanUtils.isNotEmpty(baseMessageMap)) {
			recordDataMap.put("baseMessage", JacksonUtil.toJsonString(baseMessageMap));
		}
	}

	/*
	 * 构造bean
	 */
	public static BpmMessageErrPo buildBpmMessageErrPo(Map<String, Object> recordDataMap) {
		// This preprocessing runs here as well, so the entity gets "baseMessage" even when this
		// method is called on its own.
		buildRecordDataJson(recordDataMap);
		BpmMessageErrPo bpmMessageErrPo = new BpmMessageErrPo();
		bpmMessageErrPo.setType((String)recordDataMap.get("type"));
		bpmMessageErrPo.setBaseMessage((String)recordDataMap.get("baseMessage"));
		bpmMessageErrPo.setExceptionMessage((String)recordDataMap.get("exceptionMessage"));
		// Tenant and user come from the current thread's context, so the entity has to be built
		// before it is published, not inside the worker.
		bpmMessageErrPo.setTenantId(TenantContext.getCurrentTenantId());
		bpmMessageErrPo.setCreateBy(ContextUtil.getCurrentUserId());
		bpmMessageErrPo.setCreateTime(new Date());
		return bpmMessageErrPo;
	}
}
