/*
 * Turns a process definition and its extension definition into a nested map of global settings,
 * keyed by "bo", "form", "instForm", "formOpinions", "variables", "attributes", "reminders" and
 * "procNotify". buildGlobal is the only public entry point. It hands the business object, forms
 * and variables to JacksonBpmDefineCommonBuilder and fills the other keys from private helpers.
 * Reminders come from a repository bean looked up through AppUtil, so an application context must
 * be running. When there are no reminders, opinions or notify rules, the helpers return empty
 * collections rather than null.
 */
package com.lc.ibps.bpmn.helper.data;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JacksonBpmDefineGlobalBuilder {

    /**
     * 全局属性
     */
    public static Map<String, Object> buildGlobal(IBpmProcDefine<IBpmProcExtendDefine> procDef) {
        Map<String, Object> global = new HashMap<>();
        // The cast requires the extension define to be a BpmProcExtendDefine, and ext is used
        // below without a null check, so every definition passed in must carry one.
        BpmProcExtendDefine ext = (BpmProcExtendDefine) procDef.getBpmProcExtendDefine();
        // The "id" entry holds the definition key, while the form and reminder lookups below use
        // getProcDefineId instead.
        global.put("id", procDef.getProcDefineKey());
        global.put("sysAlias", procDef.getSysAlias());
        // 业务数据
        Map<String, Object> boMap = JacksonBpmDefineCommonBuilder.buildBo(ext);
        global.put("bo", boMap);
        // 全局表单（扩展表单）
        Map<String, Object> extFormMap = JacksonBpmDefineCommonBuilder.buildFlowExtForm(procDef.getProcDefineId(), ext.getGlobalForm());
        global.put("form", extFormMap);
        // 实例表单
        Map<String, Object> formMap = JacksonBpmDefineCommonBuilder.buildFlowForm(procDef.getProcDefineId(), null,"inst", ext.getInstForm());
        global.put("instForm", formMap);
        // 表单意见配置
        Map<String, Object> opinions = buildFormOpinions(ext.getFormOpinionList());
        global.put("formOpinions", opinions);
        // 变量
        List<Map<String, Object>> vars = JacksonBpmDefineCommonBuilder.buildVariables(ext.getVarList());
        global.put("variables", vars);
        // 扩展属性
        global.put("attributes", ext.getExtendAttributes());
        // 任务提醒
        List<BpmTaskReminderPo> reminders = buildRemind(procDef.getProcDefineId());
        global.put("reminders", reminders);
        //流程通知
        List<Map> procNotify = buildProcNotify(ext);
        global.put("procNotify", procNotify);
        return global;
    }

    /**
     * 流程级任务提醒（不关联节点的提醒）
     */
    private static List<BpmTaskReminderPo> buildRemind(String defId) {
        BpmTaskReminderRepository reminderRepository = AppUtil.getBean(BpmTaskReminderRepository.class);
        // Only reminders with no node attached are fetched, so node-level reminders never appear
        // in this global list.
        List<BpmTaskReminderPo> reminders = reminderRepository.findByDefIdAndNodeNull(defId);
        // A null result from the repository becomes an empty list, so the "reminders" entry is
        // never null.
        return Optional.ofNullable(reminders).orElse(new ArrayList<>());
    }

    /**
     * 表单意见配置
     * <pre>
     *  "formOpinions": {
     *      // 意见输入框名称
     *      "opt": {
     *          "nodeId": [ // 输出到指定节点
     *              "task_1",
     *              "task_2"
     *          ],
     *          "bpmOpinionHide": true // 意见不输入是否隐藏（未设置时为隐藏）
     *      }
     *  }
     * </pre>
     */
    private static Map<String, Object> buildFormOpinions(List<ProcFormOpinion> list) {
        Map<String, Object> opinions = new HashMap<>();
        if (BeanUtils.isEmpty(list)) {
            return opinions;
        }
        for (ProcFormOpinion procFormOpinion : list) {
            Map<String, Object> procFormOpinionObject = new HashMap<>();
            String nodeId = procFormOpinion.getNodeId();
            List<String> nodeIds;
            // The node ids are stored as a JSON array string; for example
            // "[\"task_1\",\"task_2\"]" becomes the list task_1, task_2, and any value that is not
            // a JSON array yields an empty list.
            if (JacksonUtil.isJsonArray(nodeId)) {
                nodeIds = JacksonUtil.getDTOList(procFormOpinion.getNodeId(), String.class);
            } else {
                // 未指定节点时输出空列表
                nodeIds = new ArrayList<>();
            }
            procFormOpinionObject.put("nodeId", nodeIds);
            // 未设置时默认隐藏
            procFormOpinionObject.put("bpmOpinionHide", procFormOpinion.getBpmOpinionHide() == null ? true : procFormOpinion.getBpmOpinionHide().booleanValue());
            // Opinions are keyed by name, so if two entries share a name the later one replaces
            // the earlier.
            opinions.put(procFormOpinion.getName(), procFormOpinionObject);
        }
        return opinions;
    }

    /**
     * 流程通知的发送规则设置
     */
    private static List<Map> buildProcNotify(BpmProcExtendDefine ext) {
        // The notify rules live in the plugin context looked up by class; a missing context, blank
        // JSON or an empty parsed list each give an empty list.
        ProcNotifyPluginContext procNotifyPluginContext = (ProcNotifyPluginContext) ext.getBpmPluginContext(ProcNotifyPluginContext.class);
        if (BeanUtils.isEmpty(procNotifyPluginContext)) {
            return new ArrayList<>();
        }
        String json = procNotifyPluginContext.getJson();
        if (StringUtil.isBlank(json)) {
            return new ArrayList<>();
        }

        // The rules are parsed as raw maps and passed through unchanged, which is the same shape
        // the setting builder reads back from "procNotify" and serialises again.
        List<Map> list = JacksonUtil.getDTOList(json, Map.class);
        if (BeanUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        return list;
    }
}
