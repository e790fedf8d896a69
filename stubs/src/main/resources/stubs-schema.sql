-- Small replacement of outside code: the tables of the platform's other services (org, form, file, system, tenants) and of the servers that cannot be had here (message, push, signature).

-- Org service: users, parties (org, position, role, group) and who is a member of which party.
create table if not exists org_user (
	id varchar(64) not null primary key,
	account varchar(64),
	name varchar(128)
);

create table if not exists org_party (
	id varchar(64) not null primary key,
	name varchar(128),
	party_type varchar(32),
	parent_id varchar(64)
);

create table if not exists org_party_user (
	party_id varchar(64) not null,
	user_id varchar(64) not null,
	primary key (party_id, user_id)
);

-- Form service: the data (a JSON object) of each business object, by its code and id.
create table if not exists form_bo_instance (
	id varchar(64) not null,
	bo_code varchar(128) not null,
	bo_version int,
	data clob,
	tenant_id varchar(64),
	create_by varchar(64),
	update_by varchar(64),
	opt_ip varchar(64),
	create_time timestamp,
	update_time timestamp,
	primary key (bo_code, id)
);

-- File service: the attachments.
create table if not exists file_attachment (
	id varchar(64) not null primary key,
	file_name varchar(256),
	ext varchar(32),
	total_bytes bigint,
	creator varchar(64),
	creator_name varchar(128),
	create_time timestamp
);

-- Systems (applications) of the platform.
create table if not exists sys_system (
	id varchar(64) not null primary key,
	alias varchar(64),
	name varchar(128),
	mobile_field_data clob,
	biz_form varchar(256)
);

-- Tenants ("passed" ones are served by the reminder job when tenants are on).
create table if not exists saas_tenant (
	id varchar(64) not null primary key,
	name varchar(128),
	status varchar(32),
	ds_alias varchar(64)
);

-- Message server: each message sent.
create table if not exists fw_message (
	id varchar(64) not null primary key,
	receiver varchar(64),
	receiver_name varchar(128),
	type varchar(64),
	template_code varchar(128),
	content clob,
	create_time timestamp
);

-- Push server: each message pushed.
create table if not exists socket_message (
	id varchar(64) not null primary key,
	receiver varchar(64),
	sender varchar(64),
	type varchar(64),
	subject varchar(512),
	content clob,
	level varchar(32),
	position varchar(32),
	duration bigint,
	create_time timestamp
);

-- Signature server: each signature given, with what was signed.
create table if not exists fw_signature (
	id varchar(64) not null primary key,
	file_id varchar(64),
	person_code varchar(64),
	person_name varchar(128),
	signature_type varchar(64),
	content clob,
	digest varchar(64),
	create_time timestamp
);
