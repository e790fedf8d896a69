package com.lc.ibps.bpmn.handler.userTask;

import org.springframework.stereotype.Component;

/**
 * 反对：与同意一样完成任务、按流程图流转，审批记录为反对
 */
@Component
public class TaskActionOpposeHandler extends TaskActionAgreeHandler {
}
