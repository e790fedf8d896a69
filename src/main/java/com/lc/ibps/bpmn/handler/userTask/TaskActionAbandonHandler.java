package com.lc.ibps.bpmn.handler.userTask;

import org.springframework.stereotype.Component;

/**
 * 弃权：与同意一样完成任务、按流程图流转，审批记录为弃权
 */
@Component
public class TaskActionAbandonHandler extends TaskActionAgreeHandler {
}
