/*
 * Quartz job that looks up the reminder service bean and runs its tenant-wide reminder pass each
 * time it fires.
 */
package com.lc.ibps.bpmn.job;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.quartz.BaseJob;

import org.quartz.JobExecutionContext;

public class FwReminderJob extends BaseJob {
	private FwReminderDomain fwReminderDomain = AppUtil.getBean(FwReminderDomain.class);

	public void executeJob(JobExecutionContext context) throws Exception {
		fwReminderDomain.execute();
	}

}
