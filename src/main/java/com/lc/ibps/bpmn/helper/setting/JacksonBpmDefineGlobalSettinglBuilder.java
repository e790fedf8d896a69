/*
 * Rebuilds a BpmDefineGlobal from the "global" entry of a settings map whose shape matches the
 * output of JacksonBpmDefineGlobalBuilder. Forms and attributes are parsed by
 * JacksonBpmDefineCommonSettinglBuilder, while the business object, form opinions, reminders and
 * variables are parsed by the private helpers here. Those four helpers return null when their
 * section is missing or empty. procNotify instead defaults to an empty list and is stored as a
 * JSON string. Form opinion node lists are also turned back into JSON strings, the form the data
 * builder parses again.
 */
package com.lc.ibps.bpmn.helper.setting;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JacksonBpmDefineGlobalSettinglBuilder {

    /**
     * 获取全局属性
     */
    public static BpmDefineGlobal buildGlobal(Map<String, Object> settingMap) {
        // globalMap is used below without a null check, so the settings must contain a "global"
        // object; id and sysAlias must be strings or the casts fail.
        Map<String, Object> globalMap = (Map<String, Object>) settingMap.get("global");
        BpmDefineGlobal global = new BpmDefineGlobal();
        String id = (String) globalMap.get("id");
        global.setId(id);
        // 系统别名
        String sysAlias = (String) globalMap.get("sysAlias");
        global.setSysAlias(sysAlias);
        // 业务实体
        ProcBoDefine boDefine = getBoDef(globalMap);
        global.setBo(boDefine);
        // 全局表单
        IExtForm globalForm = JacksonBpmDefineCommonSettinglBuilder.getExtForm(globalMap);
        global.setGlobalForm(globalForm);
        // 实例表单
        IForm instForm = JacksonBpmDefineCommonSettinglBuilder.getForm(globalMap);
        global.setInstForm(instForm);
        // 表单意见
        List<ProcFormOpinion> formOpinionList = getFormOpinions(globalMap);
        global.setFormOpinionList(formOpinionList);
        // 扩展属性
        List<Attribute> attributes = JacksonBpmDefineCommonSettinglBuilder.getAttributes(globalMap);
        global.setAttributes(attributes);

        // 流程级提醒
        List<IReminderDef> reminders = getReminders(globalMap);
        global.setReminders(reminders);

        /* 变量 */
        List<IBpmVariableDefine> variables = getVariables(globalMap);
        global.setVariables(variables);
        // A missing "procNotify" defaults to an empty list, so the stored value is the JSON text
        // of a list, for example "[]" rather than null.
        List<Map<String, Object>> procNotifyList = MapUtil.get(globalMap, "procNotify", null, new ArrayList<>());
        String procNotify = JacksonUtil.toJsonString(procNotifyList);
        global.setProcNotify(procNotify);
        return global;
    }

    /**
     * 获取提醒信息
     */
    private static List<IReminderDef> getReminders(Map<String, Object> globalMap) {
        List<Map<String, Object>> remindersMaps = (List<Map<String, Object>>) globalMap.get("reminders");
        if (BeanUtils.isEmpty(remindersMaps)) {
            // An absent or empty "reminders" section yields null, not an empty list, unlike the
            // data builder.
            return null;
        }
        List<IReminderDef> list = new ArrayList<>();
        for (Map<String, Object> o : remindersMaps) {
            // Each map is serialised to JSON and read back as a BpmTaskReminderPo, so the map keys
            // must match the entity's JSON property names.
            BpmTaskReminderPo rpo = JacksonUtil.getDTO(JacksonUtil.toJsonString(o), BpmTaskReminderPo.class);
            list.add(rpo);
        }
        return list;
    }

    /**
     * 获取业务实体
     *
     * <pre>
     *
     * { "code":"demo", // 业务实体code
     *   "name":"xxx", // 名称
     *   "version":1, // 版本
     *   "saveMode":"table" // 保存方式
     *
     *  }
     * </pre>
     */
    private static ProcBoDefine getBoDef(Map<String, Object> globalMap) {
        Map<String, Object> boMap = (Map<String, Object>) globalMap.get("bo");
        if (BeanUtils.isEmpty(boMap)) {
            return null;
        }
        ProcBoDefine bo = new ProcBoDefine();
        // 业务实体code
        bo.setKey(MapUtil.get(boMap, "code", String.class, null));
        bo.setName(MapUtil.get(boMap, "name", String.class, null));
        // A missing version defaults to 0.
        bo.setVersion(MapUtil.get(boMap, "version", Integer.class, 0));
        // saveTable is true only when saveMode equals "table" ignoring case, so "TABLE" gives true
        // and a missing saveMode gives false; saveType keeps the raw string.
        bo.setSaveTable("table".equalsIgnoreCase((String) boMap.get("saveMode")));
        bo.setSaveType((String) boMap.get("saveMode"));
        return bo;
    }

    /**
     * 获取表单意见配置
     */
    private static List<ProcFormOpinion> getFormOpinions(Map<String, Object> globalMap) {
        Map<String, Object> formOpinionsMap = (Map<String, Object>) globalMap.get("formOpinions");
        if (BeanUtils.isEmpty(formOpinionsMap)) {
            return null;
        }
        Set<Map.Entry<String, Object>> entries = formOpinionsMap.entrySet();
        List<ProcFormOpinion> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            // Each opinion value must be a map. Its nodeId list is written back as JSON, so
            // ["task_1"] becomes "[\"task_1\"]", the array string the data builder checks for. A
            // missing bpmOpinionHide stays null, which the data builder later treats as hidden.
            Map<String, Object> valueMap = (Map<String, Object>) entry.getValue();
            list.add(new ProcFormOpinion(key, JacksonUtil.toJsonString(valueMap.get("nodeId")), MapUtil.get(valueMap, "bpmOpinionHide", Boolean.class, null)));
        }
        return list;
    }

    /**
     * 获取流程级变量
     *
     * <pre>
     *         "variables": [ // 变量名称、变量key、类型、必输、默认值
     *             {
     *                 "name": "流程级变量",
     *                 "key": "procVar",
     *                 "dataType": "string", // 类型
     *                 "isRequired": true,
     *                 "defaultVal": "\"流程级变量\"",
     *                 "description": "备注...",
     *                 "nodeId":"task_1"
     *             }
     *         ]
     * </pre>
     */
    private static List<IBpmVariableDefine> getVariables(Map<String, Object> globalMap) {
        List<Map<String, Object>> variablesMaps = (List<Map<String, Object>>) globalMap.get("variables");
        if (BeanUtils.isEmpty(variablesMaps)) {
            return null;
        }
        List<IBpmVariableDefine> list = new ArrayList<>();
        // Variables keep the order of the input list.
        for (Map<String, Object> o : variablesMaps) {
            IBpmVariableDefine var = new BpmVariableDefine();
            var.setName(MapUtil.get(o, "name", String.class, null));
            var.setKey(MapUtil.get(o, "key", String.class, null));
            var.setDataType(MapUtil.get(o, "dataType", String.class, null));
            // A missing isRequired defaults to false; defaultVal is kept as the raw string, so a
            // quoted value such as "\"流程级变量\"" keeps its quotes.
            var.setRequired(MapUtil.get(o, "isRequired", Boolean.class, false));
            var.setDefaultVal(MapUtil.get(o, "defaultVal", String.class, null));
            var.setDescription(MapUtil.get(o, "description", String.class, null));
            var.setNodeId(MapUtil.get(o, "nodeId", String.class, null));
            list.add(var);
        }
        return list;
    }

}
