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

