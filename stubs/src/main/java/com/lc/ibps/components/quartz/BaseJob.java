// Small replacement of outside code: the base of the platform's Quartz jobs.
package com.lc.ibps.components.quartz;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A Quartz job whose run is {@link #executeJob(JobExecutionContext)}; what it throws ends the run
 * as a failed job execution.
 */
public abstract class BaseJob implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			executeJob(context);
		} catch (JobExecutionException e) {
			throw e;
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
	}

	public abstract void executeJob(JobExecutionContext context) throws Exception;
}
