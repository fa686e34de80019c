/*
 * Holds Oracle catalog column names as string constants, grouped under comments that name the
 * dictionary and AWR views they come from. Every field of an interface is implicitly public,
 * static and final, and each one here is set from a string literal, so it is a compile-time
 * constant that javac copies into any class reading it; a changed value reaches a caller only
 * after that caller is recompiled. The interface declares no methods and holds no state beyond
 * these values.
 */
package com.elnovio.pl.perfdownload.platform.collector.awr;

/**
 * Constants for Oracle DB catalog.
 */

@SuppressWarnings( "UnusedDeclaration" )
public interface OracleCatalogConstants
{
  // dba_hist_snapshot
  String SNAP_ID_COLUMN = "snap_id";
  /**
   * Each value is a bare column name with no view prefix or alias, so the same string can be used
   * against any view that has a column of that name, not only the view named in the section
   * comment above it.
   */
  String DBID_COLUMN = "dbid";
  String INSTANCE_NUMBER_COLUMN = "instance_number";
  String STARTUP_TIME_COLUMN = "startup_time";
  String BEGIN_INTERVAL_TIME_COLUMN = "begin_interval_time";
  String END_INTERVAL_TIME_COLUMN = "end_interval_time";
  String FLUSH_ELAPSED_COLUMN = "flush_elapsed";
  String SNAP_LEVEL_COLUMN = "snap_level";
  /**
   * Field names mostly follow the column name upper-cased plus a _COLUMN suffix, as error_count
   * becomes ERROR_COUNT_COLUMN; where a column name contains '#', as with session_serial#, the
   * field name drops it, so a search by column spelling needs that in mind.
   */
  String ERROR_COUNT_COLUMN = "error_count";


  // dba_hist_sysstat
  String STAT_ID_COLUMN = "stat_id";
  String STAT_NAME_COLUMN = "stat_name";
  String VALUE_COLUMN = "value";


  // dba_hist_sqlstat
  String SQL_ID_COLUMN = "sql_id";
  String PLAN_HASH_VALUE_COLUMN = "plan_hash_value";
  String OPTIMIZER_COST_COLUMN = "optimizer_cost";
  String OPTIMIZER_MODE_COLUMN = "optimizer_mode";
  String OPTIMIZER_ENV_HASH_VALUE_COLUMN = "optimizer_env_hash_value";
  String SHARABLE_MEM_COLUMN = "sharable_mem";
  /**
   * Unlike its neighbours this value is upper-case. Oracle folds unquoted identifiers to upper
   * case, and JDBC ResultSet getters that take a column label match it case-insensitively, so
   * either spelling names the same column there; a case-sensitive comparison in Java, such as a
   * map key or String.equals, would treat the two spellings as different strings.
   */
  String LOADED_VERSIONS_COLUMN = "LOADED_VERSIONS";
  String VERSION_COUNT_COLUMN = "version_count";
  String MODULE_COLUMN = "module";
  String ACTION_COLUMN = "action";
  String SQL_PROFILE_COLUMN = "sql_profile";
  String FORCE_MATCHING_SIGNATURE_COLUMN = "force_matching_signature";
  String PARSING_SCHEMA_ID_COLUMN = "parsing_schema_id";
  String PARSING_SCHEMA_NAME_COLUMN = "parsing_schema_name";
  String PARSING_USER_ID_COLUMN = "parsing_user_id";
  /**
   * Counters come in _total and _delta pairs. In the AWR history views the total holds the running
   * value and the delta the change within one snapshot interval, so while the counter is not
   * reset, a total of 100 at one snapshot followed by deltas of 5 and 7 gives a total of 112 two
   * snapshots later.
   */
  String FETCHES_TOTAL_COLUMN = "fetches_total";
  String FETCHES_DELTA_COLUMN = "fetches_delta";
  String END_OF_FETCH_COUNT_TOTAL_COLUMN = "end_of_fetch_count_total";
  String END_OF_FETCH_COUNT_DELTA_COLUMN = "end_of_fetch_count_delta";
  String SORTS_TOTAL_COLUMN = "sorts_total";
  String SORTS_DELTA_COLUMN = "sorts_delta";
  String EXECUTIONS_TOTAL_COLUMN = "executions_total";
  String EXECUTIONS_DELTA_COLUMN = "executions_delta";
  String PX_SERVERS_EXECS_TOTAL_COLUMN = "px_servers_execs_total";
  String PX_SERVERS_EXECS_DELTA_COLUMN = "px_servers_execs_delta";
  String LOADS_TOTAL_COLUMN = "loads_total";
  String LOADS_DELTA_COLUMN = "loads_delta";
  String INVALIDATIONS_TOTAL_COLUMN = "invalidations_total";
  String INVALIDATIONS_DELTA_COLUMN = "invalidations_delta";
  String PARSE_CALLS_TOTAL_COLUMN = "parse_calls_total";
  String PARSE_CALLS_DELTA_COLUMN = "parse_calls_delta";
  String DISK_READS_TOTAL_COLUMN = "disk_reads_total";
  String DISK_READS_DELTA_COLUMN = "disk_reads_delta";
  String BUFFER_GETS_TOTAL_COLUMN = "buffer_gets_total";
  String BUFFER_GETS_DELTA_COLUMN = "buffer_gets_delta";
  String ROWS_PROCESSED_TOTAL_COLUMN = "rows_processed_total";
  String ROWS_PROCESSED_DELTA_COLUMN = "rows_processed_delta";
  String CPU_TIME_TOTAL_COLUMN = "cpu_time_total";
  String CPU_TIME_DELTA_COLUMN = "cpu_time_delta";
  String ELAPSED_TIME_TOTAL_COLUMN = "elapsed_time_total";
  String ELAPSED_TIME_DELTA_COLUMN = "elapsed_time_delta";
  String IOWAIT_TOTAL_COLUMN = "iowait_total";
  String IOWAIT_DELTA_COLUMN = "iowait_delta";
  String CLWAIT_TOTAL_COLUMN = "clwait_total";
  String CLWAIT_DELTA_COLUMN = "clwait_delta";
  String APWAIT_TOTAL_COLUMN = "apwait_total";
  String APWAIT_DELTA_COLUMN = "apwait_delta";
  String CCWAIT_TOTAL_COLUMN = "ccwait_total";
  String CCWAIT_DELTA_COLUMN = "ccwait_delta";
  String DIRECT_WRITES_TOTAL_COLUMN = "direct_writes_total";
  String DIRECT_WRITES_DELTA_COLUMN = "direct_writes_delta";
  String PLSEXEC_TIME_TOTAL_COLUMN = "plsexec_time_total";
  String PLSEXEC_TIME_DELTA_COLUMN = "plsexec_time_delta";
  String JAVEXEC_TIME_TOTAL_COLUMN = "javexec_time_total";
  String JAVEXEC_TIME_DELTA_COLUMN = "javexec_time_delta";
  String IO_OFFLOAD_ELIG_BYTES_TOTAL_COLUMN = "io_offload_elig_bytes_total";
  String IO_OFFLOAD_ELIG_BYTES_DELTA_COLUMN = "io_offload_elig_bytes_delta";
  String IO_INTERCONNECT_BYTES_TOTAL_COLUMN = "io_interconnect_bytes_total";
  String IO_INTERCONNECT_BYTES_DELTA_COLUMN = "io_interconnect_bytes_delta";
  String PHYSICAL_READ_REQUESTS_TOTAL_COLUMN = "physical_read_requests_total";
  String PHYSICAL_READ_REQUESTS_DELTA_COLUMN = "physical_read_requests_delta";
  String PHYSICAL_READ_BYTES_TOTAL_COLUMN = "physical_read_bytes_total";
  String PHYSICAL_READ_BYTES_DELTA_COLUMN = "physical_read_bytes_delta";
  String PHYSICAL_WRITE_REQUESTS_TOTAL_COLUMN = "physical_write_requests_total";
  String PHYSICAL_WRITE_REQUESTS_DELTA_COLUMN = "physical_write_requests_delta";
  String PHYSICAL_WRITE_BYTES_TOTAL_COLUMN = "physical_write_bytes_total";
  String PHYSICAL_WRITE_BYTES_DELTA_COLUMN = "physical_write_bytes_delta";
  String OPTIMIZED_PHYSICAL_READS_TOTAL_COLUMN = "optimized_physical_reads_total";
  String OPTIMIZED_PHYSICAL_READS_DELTA_COLUMN = "optimized_physical_reads_delta";
  String CELL_UNCOMPRESSED_BYTES_TOTAL_COLUMN = "cell_uncompressed_bytes_total";
  String CELL_UNCOMPRESSED_BYTES_DELTA_COLUMN = "cell_uncompressed_bytes_delta";
  String IO_OFFLOAD_RETURN_BYTES_TOTAL_COLUMN = "io_offload_return_bytes_total";
  String IO_OFFLOAD_RETURN_BYTES_DELTA_COLUMN = "io_offload_return_bytes_delta";


  /**
   * These four come after the sqlstat counters and a blank gap, and have no section comment of
   * their own, so the interface does not record which view they are read from.
   */
  String BIND_DATA_COLUMN = "bind_data";
  String FLAG_COLUMN = "flag";
  String SQL_TEXT_COLUMN = "sql_text";
  String COMMAND_TYPE_COLUMN = "command_type";

  // dba_hist_sql_plan and v$sql_plan
  String ID_COLUMN = "id";
  String OPERATION_COLUMN = "operation";
  String OPTIONS_COLUMN = "options";
  String OBJECT_NODE_COLUMN = "object_node";
  /**
   * The '#' belongs to the Oracle column name. It is neither a comment marker nor a wildcard, and
   * Oracle allows it in unquoted identifiers after the first character, so the string can go into
   * SQL text as it stands.
   */
  String OBJECT_COLUMN = "object#";
  String OBJECT_OWNER_COLUMN = "object_owner";
  String OBJECT_NAME_COLUMN = "object_name";
  String OBJECT_ALIAS_COLUMN = "object_alias";
  String OBJECT_TYPE_COLUMN = "object_type";
  String OPTIMIZER_COLUMN = "optimizer";
  /**
   * In the plan views, id and parent_id link each plan row to the row above it, with depth and
   * position giving its level and its order among siblings; code that rebuilds the plan tree needs
   * all of these strings together.
   */
  String PARENT_ID_COLUMN = "parent_id";
  String DEPTH_COLUMN = "depth";
  String POSITION_COLUMN = "position";
  String SEARCH_COLUMNS_COLUMN = "search_columns";
  String COST_COLUMN = "cost";
  String CARDINALITY_COLUMN = "cardinality";
  String BYTES_COLUMN = "bytes";
  String OTHER_TAG_COLUMN = "other_tag";
  String PARTITION_START_COLUMN = "partition_start";
  String PARTITION_STOP_COLUMN = "partition_stop";
  String PARTITION_ID_COLUMN = "partition_id";
  String OTHER_COLUMN = "other";
  String DISTRIBUTION_COLUMN = "distribution";
  String CPU_COST_COLUMN = "cpu_cost";
  String IO_COST_COLUMN = "io_cost";
  String TEMP_SPACE_COLUMN = "temp_space";
  String ACCESS_PREDICATES_COLUMN = "access_predicates";
  String FILTER_PREDICATES_COLUMN = "filter_predicates";
  String PROJECTION_COLUMN = "projection";
  String TIME_COLUMN = "time";
  String QBLOCK_NAME_COLUMN = "qblock_name";
  String REMARKS_COLUMN = "remarks";
  String TIMESTAMP_COLUMN = "timestamp";
  String OTHER_XML_COLUMN = "other_xml";


  // dba_hist_active_sess_history or v$active_session_history
  String SAMPLE_ID_COLUMN = "sample_id";
  String SAMPLE_TIME_TIMESTAMP_3_COLUMN = "sample_time \ttimestamp(3)";
  String SESSION_ID_COLUMN = "session_id";
  String SESSION_SERIAL_COLUMN = "session_serial#";
  String SESSION_TYPE_COLUMN = "session_type";
  String FLAGS_COLUMN = "flags";
  String USER_ID_COLUMN = "user_id";
  String IS_SQLID_CURRENT_COLUMN = "is_sqlid_current";
  String SQL_CHILD_NUMBER_COLUMN = "sql_child_number";
  String SQL_OPCODE_COLUMN = "sql_opcode";
  String SQL_OPNAME_COLUMN = "sql_opname";
  String TOP_LEVEL_SQL_ID_COLUMN = "top_level_sql_id";
  String TOP_LEVEL_SQL_OPCODE_COLUMN = "top_level_sql_opcode";
  /**
   * sql_plan_hash_value here and plan_hash_value in the sqlstat section are separate strings. A
   * query must use the spelling of the view it reads, so the two constants are not interchangeable
   * even though their names are close.
   */
  String SQL_PLAN_HASH_VALUE_COLUMN = "sql_plan_hash_value";
  String SQL_PLAN_LINE_ID_COLUMN = "sql_plan_line_id";
  String SQL_PLAN_OPERATION_COLUMN = "sql_plan_operation";
  String SQL_PLAN_OPTIONS_COLUMN = "sql_plan_options";
  String SQL_EXEC_ID_COLUMN = "sql_exec_id";
  String SQL_EXEC_START_COLUMN = "sql_exec_start";
  String PLSQL_ENTRY_OBJECT_ID_COLUMN = "plsql_entry_object_id";
  String PLSQL_ENTRY_SUBPROGRAM_ID_COLUMN = "plsql_entry_subprogram_id";
  String PLSQL_OBJECT_ID_COLUMN = "plsql_object_id";
  String PLSQL_SUBPROGRAM_ID_COLUMN = "plsql_subprogram_id";
  String QC_INSTANCE_ID_COLUMN = "qc_instance_id";
  String QC_SESSION_ID_COLUMN = "qc_session_id";
  String QC_SESSION_SERIAL_COLUMN = "qc_session_serial#";
  String PX_FLAGS_COLUMN = "px_flags";
  String EVENT_COLUMN = "event";
  String EVENT_ID_COLUMN = "event_id";
  String SEQ_COLUMN = "seq#";
  /**
   * Here the field names put underscores around the digit, P_1_TEXT for p1text and P_1 for p1, so
   * a search for the column spelled without underscores will not find the field.
   */
  String P_1_TEXT_COLUMN = "p1text";
  String P_1_COLUMN = "p1";
  String P_2_TEXT_COLUMN = "p2text";
  String P_2_COLUMN = "p2";
  String P_3_TEXT_COLUMN = "p3text";
  String P_3_COLUMN = "p3";
  String WAIT_CLASS_COLUMN = "wait_class";
  String WAIT_CLASS_ID_COLUMN = "wait_class_id";
  String WAIT_TIME_COLUMN = "wait_time";
  String SESSION_STATE_COLUMN = "session_state";
  String TIME_WAITED_COLUMN = "time_waited";
  String BLOCKING_SESSION_STATUS_COLUMN = "blocking_session_status";
  String BLOCKING_SESSION_COLUMN = "blocking_session";
  String BLOCKING_SESSION_SERIAL_COLUMN = "blocking_session_serial#";
  String BLOCKING_INST_ID_COLUMN = "blocking_inst_id";
  String BLOCKING_HANGCHAIN_INFO_COLUMN = "blocking_hangchain_info";
  /**
   * The four current_ columns keep their trailing '#' in the value, while the field names drop it,
   * so current_obj# is CURRENT_OBJ_COLUMN.
   */
  String CURRENT_OBJ_COLUMN = "current_obj#";
  String CURRENT_FILE_COLUMN = "current_file#";
  String CURRENT_BLOCK_COLUMN = "current_block#";
  String CURRENT_ROW_COLUMN = "current_row#";
  String TOP_LEVEL_CALL_COLUMN = "top_level_call#";
  String TOP_LEVEL_CALL_NAME_COLUMN = "top_level_call_name";
  String CONSUMER_GROUP_ID_COLUMN = "consumer_group_id";
  String XID_COLUMN = "xid";
  String REMOTE_INSTANCE_COLUMN = "remote_instance#";
  String TIME_MODEL_COLUMN = "time_model";
  String IN_CONNECTION_MGMT_COLUMN = "in_connection_mgmt";
  String IN_PARSE_COLUMN = "in_parse";
  String IN_HARD_PARSE_COLUMN = "in_hard_parse";
  String IN_SQL_EXECUTION_COLUMN = "in_sql_execution";
  String IN_PLSQL_EXECUTION_COLUMN = "in_plsql_execution";
  String IN_PLSQL_RPC_COLUMN = "in_plsql_rpc";
  String IN_PLSQL_COMPILATION_COLUMN = "in_plsql_compilation";
  String IN_JAVA_EXECUTION_COLUMN = "in_java_execution";
  String IN_BIND_COLUMN = "in_bind";
  String IN_CURSOR_CLOSE_COLUMN = "in_cursor_close";
  String IN_SEQUENCE_LOAD_COLUMN = "in_sequence_load";
  String CAPTURE_OVERHEAD_COLUMN = "capture_overhead";
  String REPLAY_OVERHEAD_COLUMN = "replay_overhead";
  String IS_CAPTURED_COLUMN = "is_captured";
  String IS_REPLAYED_COLUMN = "is_replayed";
  String SERVICE_HASH_COLUMN = "service_hash";
  String PROGRAM_COLUMN = "program";
  String CLIENT_ID_COLUMN = "client_id";
  String MACHINE_COLUMN = "machine";
  String PORT_COLUMN = "port";
  String ECID_COLUMN = "ecid";
  String DBREPLAY_FILE_ID_COLUMN = "dbreplay_file_id";
  String DBREPLAY_CALL_COUNTER_COLUMN = "dbreplay_call_counter";
  String TM_DELTA_TIME_COLUMN = "tm_delta_time";
  String TM_DELTA_CPU_TIME_COLUMN = "tm_delta_cpu_time";
  String TM_DELTA_DB_TIME_COLUMN = "tm_delta_db_time";
  String DELTA_TIME_COLUMN = "delta_time";
  String DELTA_READ_IO_REQUESTS_COLUMN = "delta_read_io_requests";
  String DELTA_WRITE_IO_REQUESTS_COLUMN = "delta_write_io_requests";
  String DELTA_READ_IO_BYTES_COLUMN = "delta_read_io_bytes";
  String DELTA_WRITE_IO_BYTES_COLUMN = "delta_write_io_bytes";
  String DELTA_INTERCONNECT_IO_BYTES_COLUMN = "delta_interconnect_io_bytes";
  String PGA_ALLOCATED_COLUMN = "pga_allocated";
  String TEMP_SPACE_ALLOCATED_COLUMN = "temp_space_allocated";

  /**
   * These generic names sit under no section comment. Because only the column name is stored, a
   * constant such as name or version gives no hint of its view; the query that uses it decides
   * which view it refers to.
   */
  String NAME_COLUMN = "name";
  String CATEGORY_COLUMN = "category";
  String USED_COLUMN = "used";
  String VERSION_COLUMN = "version";
  String SIGNATURE_COLUMN = "signature";
  String COMPATIBLE_COLUMN = "compatible";
  String ENABLED_COLUMN = "enabled";
  String FORMAT_COLUMN = "format";
  String MIGRATED_COLUMN = "migrated";

  // dba_hist_sqlbind
  String DUP_POSITION_COLUMN = "dup_position";
  String DATATYPE_COLUMN = "datatype";
  String DATATYPE_STRING_COLUMN = "datatype_string";
  String CHARACTER_SID_COLUMN = "character_sid";
  String PRECISION_COLUMN = "precision";
  String SCALE_COLUMN = "scale";
  String MAX_LENGTH_COLUMN = "max_length";
  String WAS_CAPTURED_COLUMN = "was_captured";
  String LAST_CAPTURED_COLUMN = "last_captured";
  /**
   * value, value_string and value_anydata are three distinct exact strings. A prefix match on
   * "value" would pick up all three, so lookups must compare the whole name.
   */
  String VALUE_STRING_COLUMN = "value_string";
  String VALUE_ANYDATA_COLUMN = "value_anydata";


  // dba_hist_resource_limit
  String RESOURCE_NAME_COLUMN = "resource_name";
  String CURRENT_UTILIZATION_COLUMN = "current_utilization";
  String MAX_UTILIZATION_COLUMN = "max_utilization";
  String INITIAL_ALLOCATION_COLUMN = "initial_allocation";
  String LIMIT_VALUE_COLUMN = "limit_value";

  // dba_hist_seg_stat_obj
  String OWNER_COLUMN = "owner";
  String SEGMENT_NAME_COLUMN = "segment_name";
  String PARTITION_NAME_COLUMN = "partition_name";
  String BLOCKS_COLUMN = "blocks";
  String TS_COLUMN = "ts#";
  /**
   * obj# and object# are different strings, held in OBJ_COLUMN and OBJECT_COLUMN, and neither is
   * an alias for the other.
   */
  String OBJ_COLUMN = "obj#";
  String DATAOBJ_COLUMN = "dataobj#";


  // dba_hist_seg_stat
  String LOGICAL_READS_TOTAL_COLUMN = "logical_reads_total";
  /**
   * These seg_stat counters use the same _total and _delta pairing as the sqlstat ones. Their
   * stems overlap with sqlstat names, so physical_reads_total here is a different column from
   * physical_read_requests_total and optimized_physical_reads_total.
   */
  String LOGICAL_READS_DELTA_COLUMN = "logical_reads_delta";
  String BUFFER_BUSY_WAITS_TOTAL_COLUMN = "buffer_busy_waits_total";
  String BUFFER_BUSY_WAITS_DELTA_COLUMN = "buffer_busy_waits_delta";
  String DB_BLOCK_CHANGES_TOTAL_COLUMN = "db_block_changes_total";
  String DB_BLOCK_CHANGES_DELTA_COLUMN = "db_block_changes_delta";
  String PHYSICAL_READS_TOTAL_COLUMN = "physical_reads_total";
  String PHYSICAL_READS_DELTA_COLUMN = "physical_reads_delta";
  String PHYSICAL_WRITES_TOTAL_COLUMN = "physical_writes_total";
  String PHYSICAL_WRITES_DELTA_COLUMN = "physical_writes_delta";
  String PHYSICAL_READS_DIRECT_TOTAL_COLUMN = "physical_reads_direct_total";
  String PHYSICAL_READS_DIRECT_DELTA_COLUMN = "physical_reads_direct_delta";
  String PHYSICAL_WRITES_DIRECT_TOTAL_COLUMN = "physical_writes_direct_total";
  String PHYSICAL_WRITES_DIRECT_DELTA_COLUMN = "physical_writes_direct_delta";
  String ITL_WAITS_TOTAL_COLUMN = "itl_waits_total";
  String ITL_WAITS_DELTA_COLUMN = "itl_waits_delta";
  String ROW_LOCK_WAITS_TOTAL_COLUMN = "row_lock_waits_total";
  String ROW_LOCK_WAITS_DELTA_COLUMN = "row_lock_waits_delta";
  String GC_CR_BLOCKS_SERVED_TOTAL_COLUMN = "gc_cr_blocks_served_total";
  String GC_CR_BLOCKS_SERVED_DELTA_COLUMN = "gc_cr_blocks_served_delta";
  String GC_CU_BLOCKS_SERVED_TOTAL_COLUMN = "gc_cu_blocks_served_total";
  String GC_CU_BLOCKS_SERVED_DELTA_COLUMN = "gc_cu_blocks_served_delta";
  String GC_BUFFER_BUSY_TOTAL_COLUMN = "gc_buffer_busy_total";
  String GC_BUFFER_BUSY_DELTA_COLUMN = "gc_buffer_busy_delta";
  String GC_CR_BLOCKS_RECEIVED_TOTAL_COLUMN = "gc_cr_blocks_received_total";
  String GC_CR_BLOCKS_RECEIVED_DELTA_COLUMN = "gc_cr_blocks_received_delta";
  String GC_CU_BLOCKS_RECEIVED_TOTAL_COLUMN = "gc_cu_blocks_received_total";
  String GC_CU_BLOCKS_RECEIVED_DELTA_COLUMN = "gc_cu_blocks_received_delta";
  String SPACE_USED_TOTAL_COLUMN = "space_used_total";
  String SPACE_USED_DELTA_COLUMN = "space_used_delta";
  String SPACE_ALLOCATED_TOTAL_COLUMN = "space_allocated_total";
  String SPACE_ALLOCATED_DELTA_COLUMN = "space_allocated_delta";
  String TABLE_SCANS_TOTAL_COLUMN = "table_scans_total";
  String TABLE_SCANS_DELTA_COLUMN = "table_scans_delta";
  String CHAIN_ROW_EXCESS_TOTAL_COLUMN = "chain_row_excess_total";
  String CHAIN_ROW_EXCESS_DELTA_COLUMN = "chain_row_excess_delta";


  // dba_hist_seg_stat_obj
  String SUBOBJECT_NAME_COLUMN = "subobject_name";
  /**
   * This second dba_hist_seg_stat_obj group adds to the first one (owner, segment_name,
   * partition_name, blocks and the object numbers), so a query on that view may need constants
   * from both groups.
   */
  String TABLESPACE_NAME_COLUMN = "tablespace_name";
  String PARTITION_TYPE_COLUMN = "partition_type";
}
