/*
 * Adds nothing to BpmInstPo, so history rows share every field and method.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 
 * <pre> 
 * 描述：历史流程实例，与运行中流程实例的字段相同
 * </pre>
 */
public class BpmInstHisPo extends BpmInstPo {

	private static final long serialVersionUID = 1L;

}
