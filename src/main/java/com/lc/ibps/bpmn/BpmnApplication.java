/*
 * Starts the Spring Boot application, scanning every package under com.lc.ibps, and builds the
 * infrastructure beans the process module runs on. An Activiti configuration is built from the
 * shared DataSource and transaction manager. A factory bean turns it into a ProcessEngine, and the
 * engine's five services are exposed as separate injectable beans. It also wires a j2cache
 * channel, a Redis template with string keys, two named thread pools whose tasks carry the
 * submitter's context, and a Quartz reminder job with its cron trigger.
 */
package com.lc.ibps.bpmn;

import java.io.IOException;
import java.io.Serializable;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.parse.BpmnParseHandler;
import org.activiti.spring.ProcessEngineFactoryBean;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.transaction.PlatformTransactionManager;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.job.FwReminderJob;

/**
 * 流程服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
@EnableAsync
public class BpmnApplication {

	/**
	 * j2cache 的配置（类路径）：只用一级缓存，不广播
	 */
	private static final String CACHE_CONFIG = "/j2cache-local.properties";

	/**
	 * Any failure in the bean methods below, such as an unreadable cache config or a bad cron
	 * expression, aborts startup from this call.
	 */
	public static void main(String[] args) {
		SpringApplication.run(BpmnApplication.class, args);
	}

	/**
	 * 流程引擎的配置：与模块共用数据源与 Spring 事务，引擎表随启动建立或升级；
	 * 不启用作业执行器，引擎的工作都在调用者的线程上完成。
	 * 容器中的 BpmnParseHandler（在引擎解析流程之后运行）与 ActivitiEventListener 都交给引擎。
	 */
	@Bean
	public SpringProcessEngineConfiguration processEngineConfiguration(DataSource dataSource, PlatformTransactionManager transactionManager,
			ObjectProvider<BpmnParseHandler> parseHandlers, ObjectProvider<ActivitiEventListener> eventListeners) {
		SpringProcessEngineConfiguration configuration = new SpringProcessEngineConfiguration();
		// Sharing the module's DataSource and Spring transaction manager makes engine writes join
		// the caller's transaction and roll back with it.
		configuration.setDataSource(dataSource);
		configuration.setTransactionManager(transactionManager);
		// The H2 scripts of the engine fail in H2's MySQL mode; its MySQL scripts run there.
		configuration.setDatabaseType("mysql");
		configuration.setDatabaseSchemaUpdate(ProcessEngineConfiguration.DB_SCHEMA_UPDATE_TRUE);
		// All three switches are cleared because the first governs the classic job executor and
		// the other two the async executor; either one left on would start background threads that
		// pick up engine jobs.
		configuration.setJobExecutorActivate(false);
		configuration.setAsyncExecutorEnabled(false);
		configuration.setAsyncExecutorActivate(false);
		// orderedStream sorts the container's handlers by @Order or Ordered, so handler order
		// follows those annotations; with no such beans the list is empty, not null.
		configuration.setPostBpmnParseHandlers(parseHandlers.orderedStream().collect(Collectors.toList()));
		configuration.setEventListeners(eventListeners.orderedStream().collect(Collectors.toList()));
		return configuration;
	}

	@Bean
	public ProcessEngineFactoryBean processEngine(SpringProcessEngineConfiguration processEngineConfiguration) {
		// The factory bean builds the engine from the configuration above, and the ProcessEngine
		// parameters of the methods below receive that product rather than the factory.
		ProcessEngineFactoryBean factoryBean = new ProcessEngineFactoryBean();
		factoryBean.setProcessEngineConfiguration(processEngineConfiguration);
		return factoryBean;
	}

	/**
	 * Each service bean is a getter on the one engine instance, so all five share its
	 * configuration and transaction handling.
	 */
	@Bean
	public RepositoryService repositoryService(ProcessEngine processEngine) {
		return processEngine.getRepositoryService();
	}

	@Bean
	public RuntimeService runtimeService(ProcessEngine processEngine) {
		return processEngine.getRuntimeService();
	}

	@Bean
	public TaskService taskService(ProcessEngine processEngine) {
		return processEngine.getTaskService();
	}

	@Bean
	public HistoryService historyService(ProcessEngine processEngine) {
		return processEngine.getHistoryService();
	}

	@Bean
	public ManagementService managementService(ProcessEngine processEngine) {
		return processEngine.getManagementService();
	}

	/**
	 * 缓存通道（j2cache）：只有一级缓存，不经 Redis 广播
	 */
	@Bean
	public CacheChannel cacheChannel() throws IOException {
		// initFromConfig reads the classpath resource named by CACHE_CONFIG; if it cannot be read,
		// the IOException propagates and the context fails to start.
		return J2CacheBuilder.init(J2CacheConfig.initFromConfig(CACHE_CONFIG)).getChannel();
	}

	/**
	 * 待办列表与最新任务标记所用的 Redis（键为字符串，值为序列化对象）
	 */
	@Bean
	public RedisTemplate<String, Serializable> redisTemplate(RedisConnectionFactory connectionFactory) {
		RedisTemplate<String, Serializable> redisTemplate = new RedisTemplate<>();
		redisTemplate.setConnectionFactory(connectionFactory);
		// Only keys are switched to plain strings; values keep the template's default JDK
		// serialization, which is why the value type is Serializable.
		redisTemplate.setKeySerializer(new StringRedisSerializer());
		return redisTemplate;
	}

	/**
	 * 异步启动流程（startProcInstAsync 等）的线程池
	 */
	@Bean
	public ThreadPoolTaskExecutor startProcInstExecutor() {
		return executor("startProcInst-");
	}

	/**
	 * 异步办理任务（finishTaskAsync 等）的线程池
	 */
	@Bean
	public ThreadPoolTaskExecutor handleBpmTaskExecutor() {
		return executor("handleBpmTask-");
	}

	/**
	 * 线程池：每个任务带着提交它的线程的上下文（用户、租户）运行，运行完即清除
	 */
	private static ThreadPoolTaskExecutor executor(String threadNamePrefix) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// With the template's default unbounded queue the pool never grows past this core size: on
		// a machine with 8 processors, 8 tasks run at once and the rest wait.
		executor.setCorePoolSize(Runtime.getRuntime().availableProcessors());
		executor.setThreadNamePrefix(threadNamePrefix);
		// The decorator runs on the submitting thread inside execute, so it captures that thread's
		// context before the task moves to a pool thread; threads are named prefix plus a counter,
		// e.g. startProcInst-1.
		executor.setTaskDecorator(ContextUtil::handOver);
		return executor;
	}

	/**
	 * 流程催办定时任务
	 */
	@Bean
	public JobDetail fwReminderJobDetail() {
		// storeDurably keeps the job registered even while no trigger points at it, so the job
		// detail can exist independently of its trigger bean.
		return JobBuilder.newJob(FwReminderJob.class).withIdentity("fwReminderJob").storeDurably().build();
	}

	/**
	 * 按 bpm.reminder.cron 的时间表执行流程催办定时任务
	 */
	@Bean
	public Trigger fwReminderTrigger(JobDetail fwReminderJobDetail, @Value("${bpm.reminder.cron}") String cron) {
		// If bpm.reminder.cron is absent the placeholder cannot resolve, and an unparsable
		// expression makes cronSchedule throw; either way startup stops.
		return TriggerBuilder.newTrigger().forJob(fwReminderJobDetail).withIdentity("fwReminderTrigger")
				.withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
	}
}
