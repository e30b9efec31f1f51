-- Tables of the return-file job (PostgreSQL stands in for the Informix server).
create table ach_odfis (odfi_routing_no char(9) primary key, auto_return_flag char(1), return_lproc_on date);
create table ach_ret_file_info (odfi_routing_no char(9), file_prefix varchar(64), date_format varchar(32), file_suffix varchar(64));
create table ach_bat_ret_codes (ach_bat_ret_code char(3) primary key, ach_bat_ret_desc varchar(255));
create table ach_noc_codes (ach_noc_code char(3) primary key, ach_noc_desc varchar(255));
create table ach_trans (trans_id varchar(15) primary key, ext_int_id varchar(32), ext_batch_id varchar(32), ret_code char(3), noc_code char(3), corrected_data varchar(29));
create table ach_ext_interfaces (ext_int_id varchar(32) primary key);
create table ach_ext_batches (ext_batch_id varchar(32) primary key);
create table ach_return_log (trans_id varchar(15), ret_code char(3), file_name varchar(255), user_id varchar(32), logged_on date);
