/*
 * Works out which user ids to remind about a task from the reminder's JSON user settings. Each
 * setting has a type and content: "script" runs Groovy content with the given variables,
 * "handledBy" takes the approvers recorded on the node given as content and falls back to its
 * pending approvers, and "pendingApprover" computes that node's pending approvers directly. All
 * identities are merged into one set and reduced to their ids.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.model.setting.BpmReminderIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BpmTaskReminderIdentityUtil {

    /**
     * Entries with unknown types are ignored, and the sets remove duplicates, so an approver found
     * by two entries is returned once; blank settings or no identities return the immutable
     * Collections.emptySet.
     */
    public static Set<String> handleIdentity(BpmTaskPo reminderTask, BpmTaskReminderPo taskReminder, Map<String, Object> vars) {
        Set<String> ids = new HashSet<>();
        Set<BpmIdentity> identities = new HashSet<>();
        if (StringUtil.isBlank(taskReminder.getUserSettings())) {
            return Collections.emptySet();
        }
        List<BpmReminderIdentity> dtoList = JacksonUtil.getDTOList(taskReminder.getUserSettings(), BpmReminderIdentity.class);
        for (BpmReminderIdentity dto: dtoList) {
            if (dto.getType().equals("script")) {
                identities.addAll(queryBpmIdentityScript(vars, dto.getContent()));
            } else if (dto.getType().equals("handledBy")) {
                identities.addAll(queryBpmIdentityHandledBy(reminderTask, dto.getContent()));
            } else if (dto.getType().equals("pendingApprover")) {
                identities.addAll(queryBpmIdentityPendingApprove(reminderTask, dto.getContent()));
            }
        }
        if (BeanUtils.isNotEmpty(identities)) {
            for (BpmIdentity identity:identities) {
                ids.add(identity.getId());
            }
        } else {
            return Collections.emptySet();
        }
        return ids;
    }

    /**
     *  根据节点的审批人获取人员，无审批记录时取该节点的待审批人
     * @param reminderTask
     * @param srcNodeId
     * @return
     */
    private static List<BpmIdentity> queryBpmIdentityHandledBy(BpmTaskPo reminderTask, String srcNodeId) {
        BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);
        // Approval records are looked up for this task's process instance and the source node
        // named in the setting content.
        List<BpmApprovePo> approves = bpmApproveRepository.findByInstNodeId(reminderTask.getProcInstId(), srcNodeId, false);
        if (BeanUtils.isEmpty(approves)) {
            return queryBpmIdentityPendingApprove(reminderTask, srcNodeId);
        }
        List<BpmIdentity> identities = new ArrayList<>();

        for (BpmApprovePo approve: approves) {
            // Null or empty records are skipped; each remaining auditor becomes an employee-type
            // identity with a blank name.
            if (BeanUtils.isEmpty(approve)) continue;
            identities.add(new DefaultBpmIdentity(approve.getAuditor(), "", "employee"));
        }
        return identities;
    }

    private static List<BpmIdentity> queryBpmIdentityPendingApprove(BpmTaskPo bpmTask, String srcNodeId) {
        // The forced-extraction flag is true unless property bpm.task.user.forced.extraction says
        // otherwise, and is passed with the instance, definition and node ids to
        // BpmIdentityUtil.calcBpmIdentities.
        boolean forcedExtraction = AppUtil.getProperty("bpm.task.user.forced.extraction", Boolean.class, true);
        return BpmIdentityUtil.calcBpmIdentities(forcedExtraction, bpmTask.getProcInstId(), bpmTask.getProcDefId(), srcNodeId);
    }

    private static List<BpmIdentity> queryBpmIdentityScript(final Map<String, Object> variables, final String script) {
        final GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
        // The script must return a set of identities; a null or empty result gives an empty list,
        // so the caller's addAll adds nothing.
        Set<BpmIdentity> set = groovyScriptEngine.executeObject(script, variables);
        if (BeanUtils.isNotEmpty(set)) {
            return new ArrayList<>(set);
        }
        return Collections.emptyList();
    }
}
