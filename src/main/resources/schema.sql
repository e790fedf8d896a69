-- The module's tables: one a Po, bpm_<entity>, one column a field, snake case.

create table if not exists bpm_node_sync (
	id varchar(255) not null primary key,
	def_id varchar(255),
	node_id varchar(255),
	send_message varchar(255),
	update_executor varchar(255),
	display_pending varchar(255),
	verify_button_permissions varchar(255),
	display_bpm_path varchar(255),
	tenant_id varchar(255)
);

create table if not exists bpm_define_ext (
	id varchar(255) not null primary key,
	def_id varchar(255),
	sys_alias varchar(255)
);

create table if not exists bpm_signature_setting (
	id varchar(255) not null primary key,
	attachment_id varchar(255),
	tenant_id varchar(255)
);

create table if not exists bpm_message_err (
	id varchar(255) not null primary key,
	type varchar(255),
	base_message clob,
	exception_message clob,
	tenant_id varchar(255),
	create_by varchar(255),
	create_time timestamp
);

create table if not exists bpm_common_statment (
	id varchar(255) not null primary key,
	def_id varchar(255),
	node_id varchar(255),
	action varchar(255),
	"value" clob,
	is_default varchar(255),
	is_enabled varchar(255),
	times int,
	sn int,
	create_by varchar(255),
	create_time timestamp,
	tenant_id varchar(255)
);

create table if not exists bpm_inst_ext (
	id varchar(255) not null primary key,
	data clob,
	atta_update_note clob
);

create table if not exists bpm_inst_attachment (
	id varchar(255) not null primary key,
	inst_id varchar(255),
	attachment_id varchar(255),
	attachment_name varchar(255),
	attachment_type varchar(255),
	type_name varchar(255),
	seal varchar(255),
	"primary" varchar(255),
	sn smallint,
	create_by varchar(255),
	create_name varchar(255),
	create_time timestamp
);

create table if not exists bpm_task_carbon_copy (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	proc_def_key varchar(255),
	proc_def_name varchar(255),
	proc_inst_id varchar(255),
	proc_inst_subject varchar(255),
	proc_inst_status varchar(255),
	node_id varchar(255),
	node_name varchar(255),
	executor_id varchar(255),
	executor_name varchar(255),
	receiver_id varchar(255),
	read varchar(255),
	biz_form varchar(255),
	summary varchar(255),
	sys_alias varchar(255),
	sys_name varchar(255),
	create_time timestamp
);

create table if not exists bpm_task_handled (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	proc_def_key varchar(255),
	proc_def_name varchar(255),
	proc_inst_id varchar(255),
	proc_inst_subject varchar(255),
	proc_inst_status varchar(255),
	node_id varchar(255),
	node_name varchar(255),
	executor_id varchar(255),
	executor_names varchar(255),
	biz_form varchar(255),
	summary varchar(255),
	sys_alias varchar(255),
	sys_name varchar(255),
	create_time timestamp
);


create table if not exists bpm_define (
	def_id varchar(255) not null primary key,
	name varchar(255),
	def_key varchar(255),
	type_id varchar(255),
	status varchar(255),
	test_status varchar(255),
	version int,
	is_main varchar(255),
	bpmn_def_id varchar(255),
	bpmn_deploy_id varchar(255),
	parent_def_id varchar(255),
	parent_node_id varchar(255),
	bo_code varchar(255),
	bo_version int,
	bpmn_xml clob,
	def_setting clob,
	create_by varchar(255),
	create_time timestamp,
	update_by varchar(255),
	update_time timestamp
);

create table if not exists bpm_inst (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	proc_def_key varchar(255),
	proc_def_name varchar(255),
	bpmn_def_id varchar(255),
	bpmn_inst_id varchar(255),
	type_id varchar(255),
	subject varchar(500),
	biz_key varchar(255),
	biz_form varchar(255),
	summary clob,
	status varchar(255),
	parent_inst_id varchar(255),
	is_formmal varchar(255),
	is_forbidden smallint,
	data_mode varchar(255),
	form_type varchar(255),
	form_key varchar(255),
	display_form_type varchar(255),
	form_url varchar(255),
	form_url_mobile varchar(255),
	form_url_inst varchar(255),
	form_url_inst_mobile varchar(255),
	sys_alias varchar(255),
	sys_name varchar(255),
	sqwj_id varchar(255),
	wbdh varchar(255),
	ssxxbm varchar(255),
	biz_data clob,
	result_type varchar(255),
	duration bigint,
	create_by varchar(255),
	create_name varchar(255),
	create_org_id varchar(255),
	create_org_name varchar(255),
	create_time timestamp,
	update_by varchar(255),
	update_time timestamp,
	end_time timestamp
);

create table if not exists bpm_inst_his (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	proc_def_key varchar(255),
	proc_def_name varchar(255),
	bpmn_def_id varchar(255),
	bpmn_inst_id varchar(255),
	type_id varchar(255),
	subject varchar(500),
	biz_key varchar(255),
	biz_form varchar(255),
	summary clob,
	status varchar(255),
	parent_inst_id varchar(255),
	is_formmal varchar(255),
	is_forbidden smallint,
	data_mode varchar(255),
	form_type varchar(255),
	form_key varchar(255),
	display_form_type varchar(255),
	form_url varchar(255),
	form_url_mobile varchar(255),
	form_url_inst varchar(255),
	form_url_inst_mobile varchar(255),
	sys_alias varchar(255),
	sys_name varchar(255),
	sqwj_id varchar(255),
	wbdh varchar(255),
	ssxxbm varchar(255),
	biz_data clob,
	result_type varchar(255),
	duration bigint,
	create_by varchar(255),
	create_name varchar(255),
	create_org_id varchar(255),
	create_org_name varchar(255),
	create_time timestamp,
	update_by varchar(255),
	update_time timestamp,
	end_time timestamp
);

create table if not exists bpm_exec (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	proc_inst_id varchar(255),
	node_id varchar(255),
	node_name varchar(255),
	node_type varchar(255),
	task_id varchar(255),
	parent_id varchar(255),
	target_node varchar(255),
	exer_id varchar(255),
	exec_status smallint,
	interpose smallint,
	create_time timestamp,
	end_time timestamp
);

create table if not exists bpm_bus_rel (
	id varchar(255) not null primary key,
	proc_inst_id varchar(255),
	proc_def_id varchar(255),
	bo_code varchar(255),
	businesskey varchar(255),
	create_time timestamp
);

create table if not exists bpm_task (
	id varchar(255) not null primary key,
	task_id varchar(255),
	name varchar(255),
	subject varchar(500),
	node_id varchar(255),
	proc_inst_id varchar(255),
	proc_def_id varchar(255),
	proc_def_key varchar(255),
	proc_def_name varchar(255),
	bpmn_inst_id varchar(255),
	bpmn_def_id varchar(255),
	exec_id varchar(255),
	parent_id varchar(255),
	type_id varchar(255),
	owner_id varchar(255),
	lock_user varchar(255),
	status varchar(255),
	suspend_state varchar(255),
	allow_shfit varchar(255),
	be_overdue varchar(255),
	biz_form varchar(255),
	summary clob,
	sys_alias varchar(255),
	sys_name varchar(255),
	create_time timestamp
);

create table if not exists bpm_task_assign (
	id varchar(255) not null primary key,
	task_id varchar(255),
	proc_inst_id varchar(255),
	type varchar(255),
	executor varchar(255),
	executor_name varchar(255),
	assign_type varchar(255)
);

create table if not exists bpm_task_change (
	id varchar(255) not null primary key,
	task_id varchar(255),
	task_name varchar(255),
	task_subject varchar(500),
	node_id varchar(255),
	proc_inst_id varchar(255),
	change_type varchar(255),
	status varchar(255),
	owner_id varchar(255),
	executor_id varchar(255),
	parent_id varchar(255),
	comment clob,
	create_time timestamp,
	complete_time timestamp,
	cancel_time timestamp
);

create table if not exists bpm_task_change_assign (
	id varchar(255) not null primary key,
	task_change_id varchar(255),
	type varchar(255),
	executor varchar(255),
	executor_name varchar(255),
	assign_status varchar(255)
);

create table if not exists bpm_approve (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	sup_inst_id varchar(255),
	proc_inst_id varchar(255),
	task_id varchar(255),
	task_key varchar(255),
	task_name varchar(255),
	status varchar(255),
	auditor varchar(255),
	auditor_name varchar(255),
	opinion clob,
	qualfieds clob,
	create_time timestamp,
	complete_time timestamp,
	dur_ms bigint,
	interpose smallint
);

create table if not exists bpm_approve_his (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	sup_inst_id varchar(255),
	proc_inst_id varchar(255),
	task_id varchar(255),
	task_key varchar(255),
	task_name varchar(255),
	status varchar(255),
	auditor varchar(255),
	auditor_name varchar(255),
	opinion clob,
	qualfieds clob,
	create_time timestamp,
	complete_time timestamp,
	dur_ms bigint,
	interpose smallint
);

create table if not exists bpm_task_reminder (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	node_id varchar(255),
	name varchar(255),
	rel_node_id varchar(255),
	rel_node_event varchar(255),
	rel_time_type varchar(255),
	cron_expression varchar(255),
	start_time int,
	"interval" int,
	due_time int,
	send_times smallint,
	msg_id varchar(255),
	user_settings clob
);

create table if not exists bpm_task_reminder_rec (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	task_id varchar(255),
	remind_time timestamp,
	user_id varchar(255),
	proc_inst_id varchar(255),
	remind_type smallint
);

create table if not exists bpm_task_sign (
	id varchar(255) not null primary key,
	task_id varchar(255),
	inst_id varchar(255),
	node_id varchar(255),
	batch varchar(255),
	qualified_id varchar(255),
	vote_id varchar(255),
	vote_time timestamp,
	sign_result varchar(255),
	"index" int
);

create table if not exists bpm_task_supervise (
	id varchar(255) not null primary key,
	reminder_id varchar(255),
	user_settings clob,
	msg_id varchar(255)
);

create table if not exists bpm_oper_notify (
	id varchar(255) not null primary key,
	proc_inst_id varchar(255),
	node_id varchar(255),
	notify_type varchar(255),
	create_by varchar(255),
	create_time timestamp
);

create table if not exists bpm_oper_notify_recer (
	id varchar(255) not null primary key,
	notify_id varchar(255),
	receiver_id varchar(255),
	is_read varchar(255)
);

create table if not exists bpm_oper_log (
	id varchar(255) not null primary key,
	proc_def_id varchar(255),
	proc_inst_id varchar(255),
	task_id varchar(255),
	node_id varchar(255),
	oper_type varchar(255),
	content clob,
	create_by varchar(255),
	create_time timestamp
);

create table if not exists bpm_auth (
	id varchar(255) not null primary key,
	def_key varchar(255),
	right_type varchar(255),
	user_id varchar(255)
);
