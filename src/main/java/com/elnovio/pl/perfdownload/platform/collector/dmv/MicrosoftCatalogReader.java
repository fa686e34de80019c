/*
 * Declares only string constants, with no methods, that give one shared spelling for a set of
 * column labels. As interface fields each is implicitly public, static and final, so an
 * implementing class can refer to them without qualification, and declaration order has no effect.
 * Values mix lowercase snake case, PascalCase and mixed forms, and several constant names differ
 * from their values, so the string itself, not the constant name, is what must match.
 */
package com.elnovio.pl.perfdownload.platform.collector.dmv;

public interface MicrosoftCatalogReader {
    /**
     * Each of these is a compile-time constant built from a literal, so Java copies the value into
     * every class that uses it; changing a value here takes effect there only after those classes
     * are recompiled.
     */
    public static final String OBJECT_ID_COLUMN = "object_id";
    public static final String OBJECT_NAME_COLUMN = "object_name";
    public static final String INDEX_ID_COLUMN = "index_id";
    public static final String INDEX_NAME_COLUMN = "index_name";
    /**
     * HAS_FILTER and FILTER_DEFINITION, like USER and ACTION below, lack the _COLUMN suffix on the
     * constant name, but they are ordinary label strings just like the rest.
     */
    public static final String HAS_FILTER = "has_filter";
    public static final String FILTER_DEFINITION = "filter_definition";
    /**
     * These two values are PascalCase, unlike the snake-case labels around them; any comparison
     * that respects case must use them exactly as spelled.
     */
    public static final String TABLE_NAME_COLUMN = "TableName";
    public static final String COLUMN_NAME_COLUMN = "ColumnName";
    public static final String CLIENT_NET_ADDRESS_COLUMN = "client_net_address";
    public static final String PROGRAM_NAME_COLUMN = "program_name";
    public static final String HOST_NAME_COLUMN = "host_name";
    public static final String LOGIN_NAME_COLUMN = "login_name";
    /**
     * The constant USER holds "user_name", not "user", so code matching on the literal must use
     * the value rather than the constant name.
     */
    public static final String USER = "user_name";
    public static final String ACTION = "action";
    public static final String SESSION_COUNT_COLUMN = "session_count";
    public static final String READS_COLUMN = "reads";
    /**
     * LOGICAL_READS_COLUMN ("logical_reads") and TOTAL_LOGICAL_READS_COLUMN further down
     * ("total_logical_reads") are separate labels; swapping one for the other names a different
     * column.
     */
    public static final String LOGICAL_READS_COLUMN = "logical_reads";
    public static final String WRITES_COLUMN = "writes";
    /**
     * The three time labels here end in _in_milliseconds, while the elapsed and worker time labels
     * further down carry no unit in their text; TOTAL_ELAPSED_TIME_IN_MILLISECONDS_COLUMN and
     * TOTAL_ELAPSED_TIME_COLUMN are not interchangeable.
     */
    public static final String CPU_TIME_IN_MILLISECONDS_COLUMN = "cpu_time_in_milliseconds";
    public static final String TOTAL_SCHEDULED_TIME_IN_MILLISECONDS_COLUMN = "total_scheduled_time_in_milliseconds";
    public static final String TOTAL_ELAPSED_TIME_IN_MILLISECONDS_COLUMN = "total_elapsed_time_in_milliseconds";
    public static final String ROW_COUNT_COLUMN = "row_count";
    /**
     * The constant name splits 8_K but the value is "memory_usage_in_8k_pages", so the label
     * cannot be rebuilt by lowercasing the constant name.
     */
    public static final String MEMORY_USAGE_IN_8_K_PAGES_COLUMN = "memory_usage_in_8k_pages";
    public static final String NUM_PACKETS_READ_COLUMN = "num_packets_read";
    public static final String NUM_PACKETS_WRITTEN_COLUMN = "num_packets_written";
    /**
     * The labels from here to MAX_LAST_WRITE_COLUMN come as min_/max_ pairs over the same base
     * name, for example min_login_time and max_login_time.
     */
    public static final String MIN_LOGIN_TIME_COLUMN = "min_login_time";
    public static final String MAX_LOGIN_TIME_COLUMN = "max_login_time";
    public static final String MIN_LAST_REQUEST_START_TIME_COLUMN = "min_last_request_start_time";
    public static final String MAX_LAST_REQUEST_START_TIME_COLUMN = "max_last_request_start_time";
    public static final String MIN_LAST_REQUEST_END_TIME_COLUMN = "min_last_request_end_time";
    public static final String MAX_LAST_REQUEST_END_TIME_COLUMN = "max_last_request_end_time";
    public static final String MIN_CONNECT_TIME_COLUMN = "min_connect_time";
    public static final String MAX_CONNECT_TIME_COLUMN = "max_connect_time";
    public static final String MIN_LAST_READ_COLUMN = "min_last_read";
    public static final String MAX_LAST_READ_COLUMN = "max_last_read";
    public static final String MIN_LAST_WRITE_COLUMN = "min_last_write";
    public static final String MAX_LAST_WRITE_COLUMN = "max_last_write";
    /**
     * The value keeps an uppercase "MB" after the snake-case prefix, a mixed-case form unlike its
     * neighbours.
     */
    public static final String BUFFER_SIZE_MB_COLUMN = "buffer_size_MB";
    public static final String BUFFER_COUNT_COLUMN = "buffer_count";
    public static final String RECORD_ID_COLUMN = "record_id";
    /**
     * SystemIdle through Event_Time are PascalCase or underscore-joined capitalised words, while
     * RECORD_COLUMN just after is lowercase "record".
     */
    public static final String SYSTEM_IDLE_COLUMN = "SystemIdle";
    public static final String SQL_PROCESS_UTILIZATION_COLUMN = "SQLProcessUtilization";
    public static final String USER_MODE_TIME_COLUMN = "UserModeTime";
    public static final String KERNEL_MODE_TIME_COLUMN = "KernelModeTime";
    public static final String PAGE_FAULTS_COLUMN = "PageFaults";
    public static final String WORKING_SET_DELTA_COLUMN = "WorkingSetDelta";
    public static final String MEMORY_UTILIZATION_COLUMN = "MemoryUtilization";
    public static final String EVENT_TIME_COLUMN = "Event_Time";
    public static final String RECORD_COLUMN = "record";
    public static final String DATABASE_ID_COLUMN = "database_id";
    public static final String NAME_COLUMN = "name";
    /**
     * DBID_EXECUTE_COLUMN, DB_NAME_COLUMN and the later DBNAME_COLUMN are three different strings;
     * "db_name" and "dbname" differ by one underscore and are not aliases of each other.
     */
    public static final String DBID_EXECUTE_COLUMN = "dbid_execute";
    public static final String DB_NAME_COLUMN = "db_name";
    public static final String NUM_PLANS_COLUMN = "num_plans";
    public static final String NUM_EXECUTIONS_COLUMN = "num_executions";
    /**
     * Another run of min_/max_ pairs, covering creation and last-execution times.
     */
    public static final String MIN_CREATION_TIME_COLUMN = "min_creation_time";
    public static final String MAX_CREATION_TIME_COLUMN = "max_creation_time";
    public static final String MIN_LAST_EXECUTION_TIME_COLUMN = "min_last_execution_time";
    public static final String MAX_LAST_EXECUTION_TIME_COLUMN = "max_last_execution_time";
    public static final String FEATURE_NAME_COLUMN = "feature_name";
    public static final String FEATURE_ID_COLUMN = "feature_id";
    public static final String PLAN_HANDLE_COLUMN = "plan_handle";
    public static final String SQL_HANDLE_COLUMN = "sql_handle";
    public static final String EXECUTION_COUNT_COLUMN = "execution_count";
    /**
     * From here to MAX_ROWS_COLUMN each metric appears as four labels with total_, last_, min_ and
     * max_ prefixes in that order, for example total_worker_time, last_worker_time,
     * min_worker_time and max_worker_time.
     */
    public static final String TOTAL_WORKER_TIME_COLUMN = "total_worker_time";
    public static final String LAST_WORKER_TIME_COLUMN = "last_worker_time";
    public static final String MIN_WORKER_TIME_COLUMN = "min_worker_time";
    public static final String MAX_WORKER_TIME_COLUMN = "max_worker_time";
    public static final String TOTAL_ELAPSED_TIME_COLUMN = "total_elapsed_time";
    public static final String LAST_ELAPSED_TIME_COLUMN = "last_elapsed_time";
    public static final String MIN_ELAPSED_TIME_COLUMN = "min_elapsed_time";
    public static final String MAX_ELAPSED_TIME_COLUMN = "max_elapsed_time";
    public static final String TOTAL_PHYSICAL_READS_COLUMN = "total_physical_reads";
    public static final String LAST_PHYSICAL_READS_COLUMN = "last_physical_reads";
    public static final String MIN_PHYSICAL_READS_COLUMN = "min_physical_reads";
    public static final String MAX_PHYSICAL_READS_COLUMN = "max_physical_reads";
    public static final String TOTAL_LOGICAL_READS_COLUMN = "total_logical_reads";
    public static final String LAST_LOGICAL_READS_COLUMN = "last_logical_reads";
    public static final String MIN_LOGICAL_READS_COLUMN = "min_logical_reads";
    public static final String MAX_LOGICAL_READS_COLUMN = "max_logical_reads";
    public static final String TOTAL_LOGICAL_WRITES_COLUMN = "total_logical_writes";
    public static final String LAST_LOGICAL_WRITES_COLUMN = "last_logical_writes";
    public static final String MIN_LOGICAL_WRITES_COLUMN = "min_logical_writes";
    public static final String MAX_LOGICAL_WRITES_COLUMN = "max_logical_writes";
    public static final String TOTAL_ROWS_COLUMN = "total_rows";
    public static final String LAST_ROWS_COLUMN = "last_rows";
    public static final String MIN_ROWS_COLUMN = "min_rows";
    public static final String MAX_ROWS_COLUMN = "max_rows";
    /**
     * QUERYTEXT_COLUMN and QUERYPLAN_COLUMN join words without an underscore ("querytext",
     * "queryplan"), while QUERY_HASH_COLUMN and QUERY_PLAN_HASH_COLUMN below use underscores.
     */
    public static final String ARGS_COLUMN = "args";
    public static final String QUERYTEXT_COLUMN = "querytext";
    /**
     * CREATION_TIME_COLUMN and LAST_EXECUTION_TIME_COLUMN are the unprefixed forms; the min_/max_
     * versions above are separate strings.
     */
    public static final String CREATION_TIME_COLUMN = "creation_time";
    public static final String LAST_EXECUTION_TIME_COLUMN = "last_execution_time";
    public static final String QUERYPLAN_COLUMN = "queryplan";
    public static final String QUERY_HASH_COLUMN = "query_hash";
    public static final String QUERY_PLAN_HASH_COLUMN = "query_plan_hash";
    public static final String PLAN_GENERATION_NUM_COLUMN = "plan_generation_num";
    /**
     * StatsDate is PascalCase among the snake-case labels around it.
     */
    public static final String STATS_DATE_COLUMN = "StatsDate";
    public static final String USER_SEEKS_COLUMN = "user_seeks";
    public static final String USER_SCANS_COLUMN = "user_scans";
    public static final String USER_LOOKUPS_COLUMN = "user_lookups";
    public static final String USER_UPDATES_COLUMN = "user_updates";
    /**
     * The value "dbname" has no underscore and so differs from DB_NAME_COLUMN's "db_name"; the two
     * cannot stand in for each other.
     */
    public static final String DBNAME_COLUMN = "dbname";
    public static final String CACHED_PAGES_COLUMN = "cached_pages";
    public static final String IS_MODIFIED_COLUMN = "is_modified";
    public static final String PAGE_TYPE_COLUMN = "page_type";
    public static final String LATCH_CLASS_COLUMN = "latch_class";
    public static final String WAITING_REQUESTS_COUNT_COLUMN = "waiting_requests_count";
    public static final String WAIT_TIME_MS_COLUMN = "wait_time_ms";
    /**
     * MAX_WAIT_TIME_MS_COLUMN is the max_ form of WAIT_TIME_MS_COLUMN just above; the other max_
     * labels in this area are unrelated metric names.
     */
    public static final String MAX_WAIT_TIME_MS_COLUMN = "max_wait_time_ms";
    public static final String COLLISIONS_COLUMN = "collisions";
    public static final String SPINS_COLUMN = "spins";
    public static final String SPINS_PER_COLLISION_COLUMN = "spins_per_collision";
    public static final String SLEEP_TIME_COLUMN = "sleep_time";
    public static final String BACKOFFS_COLUMN = "backoffs";
    public static final String CPU_TICKS_COLUMN = "cpu_ticks";
    public static final String MS_TICKS_COLUMN = "ms_ticks";
    public static final String CPU_COUNT_COLUMN = "cpu_count";
    public static final String HYPERTHREAD_RATIO_COLUMN = "hyperthread_ratio";
    public static final String PHYSICAL_MEMORY_KB_COLUMN = "physical_memory_kb";
    public static final String VIRTUAL_MEMORY_KB_COLUMN = "virtual_memory_kb";
    public static final String COMMITTED_KB_COLUMN = "committed_kb";
    public static final String COMMITTED_TARGET_KB_COLUMN = "committed_target_kb";
    public static final String VISIBLE_TARGET_KB_COLUMN = "visible_target_kb";
    public static final String STACK_SIZE_IN_BYTES_COLUMN = "stack_size_in_bytes";
    public static final String OS_QUANTUM_COLUMN = "os_quantum";
    public static final String OS_ERROR_MODE_COLUMN = "os_error_mode";
    public static final String OS_PRIORITY_CLASS_COLUMN = "os_priority_class";
    public static final String MAX_WORKERS_COUNT_COLUMN = "max_workers_count";
    public static final String SCHEDULER_COUNT_COLUMN = "scheduler_count";
    public static final String SCHEDULER_TOTAL_COUNT_COLUMN = "scheduler_total_count";
    public static final String DEADLOCK_MONITOR_SERIAL_NUMBER_COLUMN = "deadlock_monitor_serial_number";
    /**
     * SQLSERVER_START_TIME_MS_TICKS_COLUMN and SQLSERVER_START_TIME_COLUMN differ only by the
     * _ms_ticks suffix and are separate labels.
     */
    public static final String SQLSERVER_START_TIME_MS_TICKS_COLUMN = "sqlserver_start_time_ms_ticks";
    public static final String SQLSERVER_START_TIME_COLUMN = "sqlserver_start_time";
    /**
     * Each type label here has a _desc twin (affinity_type and affinity_type_desc, time_source and
     * time_source_desc, virtual_machine_type and virtual_machine_type_desc); each twin is its own
     * string.
     */
    public static final String AFFINITY_TYPE_COLUMN = "affinity_type";
    public static final String AFFINITY_TYPE_DESC_COLUMN = "affinity_type_desc";
    public static final String PROCESS_KERNEL_TIME_MS_COLUMN = "process_kernel_time_ms";
    public static final String PROCESS_USER_TIME_MS_COLUMN = "process_user_time_ms";
    public static final String TIME_SOURCE_COLUMN = "time_source";
    public static final String TIME_SOURCE_DESC_COLUMN = "time_source_desc";
    public static final String VIRTUAL_MACHINE_TYPE_COLUMN = "virtual_machine_type";
    public static final String VIRTUAL_MACHINE_TYPE_DESC_COLUMN = "virtual_machine_type_desc";
    /**
     * CNTR_VALUE_COLUMN and CNTR_TYPE_COLUMN use the abbreviated prefix "cntr_" in their values,
     * while COUNTER_NAME_COLUMN and COUNTER_COLUMN spell "counter" out, so the two spellings name
     * different labels.
     */
    public static final String COUNTER_NAME_COLUMN = "counter_name";
    public static final String INSTANCE_NAME_COLUMN = "instance_name";
    public static final String CNTR_VALUE_COLUMN = "cntr_value";
    public static final String CNTR_TYPE_COLUMN = "cntr_type";
    public static final String COUNTER_COLUMN = "counter";
    public static final String OCCURRENCE_COLUMN = "occurrence";
    public static final String VALUE_COLUMN = "value";
    public static final String SESSION_ID_COLUMN = "session_id";
    public static final String ALLOCATED_PAGES_COLUMN = "allocated_pages";
    public static final String DEALLOCATED_PAGES_COLUMN = "deallocated_pages";
    /**
     * The constant name says NUM_OBJECTS but the value is just "count", so a search for
     * num_objects in query text will not find it.
     */
    public static final String NUM_OBJECTS_COLUMN = "count";
    /**
     * The lock labels from here to INDEX_LOCK_PROMOTION_COUNT_COLUMN follow no fixed order:
     * page_lock_count pairs with page_lock_wait_count and row_lock_count with row_lock_wait_count,
     * but these pairs are declared apart.
     */
    public static final String PAGE_LOCK_COUNT_COLUMN = "page_lock_count";
    public static final String PAGE_LOCK_WAIT_IN_MS_COLUMN = "page_lock_wait_in_ms";
    public static final String ROW_LOCK_WAIT_COUNT_COLUMN = "row_lock_wait_count";
    public static final String ROW_LOCK_WAIT_IN_MS_COLUMN = "row_lock_wait_in_ms";
    public static final String PAGE_IO_LATCH_WAIT_COUNT_COLUMN = "page_io_latch_wait_count";
    public static final String PAGE_IO_LATCH_WAIT_IN_MS_COLUMN = "page_io_latch_wait_in_ms";
    public static final String PARTITION_NUMBER_COLUMN = "partition_number";
    public static final String ROW_LOCK_COUNT_COLUMN = "row_lock_count";
    public static final String PAGE_LOCK_WAIT_COUNT_COLUMN = "page_lock_wait_count";
    public static final String INDEX_LOCK_PROMOTION_ATTEMPT_COUNT_COLUMN = "index_lock_promotion_attempt_count";
    public static final String INDEX_LOCK_PROMOTION_COUNT_COLUMN = "index_lock_promotion_count";
    public static final String PAGE_LATCH_WAIT_COUNT_COLUMN = "page_latch_wait_count";
    /**
     * The leaf_ and nonleaf_ labels mirror each other for insert, delete, update, allocation and
     * page merge counts; leaf_ghost_count has no nonleaf_ counterpart.
     */
    public static final String LEAF_INSERT_COUNT_COLUMN = "leaf_insert_count";
    public static final String LEAF_DELETE_COUNT_COLUMN = "leaf_delete_count";
    public static final String LEAF_UPDATE_COUNT_COLUMN = "leaf_update_count";
    public static final String LEAF_GHOST_COUNT_COLUMN = "leaf_ghost_count";
    public static final String NONLEAF_INSERT_COUNT_COLUMN = "nonleaf_insert_count";
    public static final String NONLEAF_DELETE_COUNT_COLUMN = "nonleaf_delete_count";
    public static final String NONLEAF_UPDATE_COUNT_COLUMN = "nonleaf_update_count";
    public static final String LEAF_ALLOCATION_COUNT_COLUMN = "leaf_allocation_count";
    public static final String NONLEAF_ALLOCATION_COUNT_COLUMN = "nonleaf_allocation_count";
    public static final String LEAF_PAGE_MERGE_COUNT_COLUMN = "leaf_page_merge_count";
    public static final String NONLEAF_PAGE_MERGE_COUNT_COLUMN = "nonleaf_page_merge_count";
    public static final String RANGE_SCAN_COUNT_COLUMN = "range_scan_count";
    public static final String SINGLETON_LOOKUP_COUNT_COLUMN = "singleton_lookup_count";
    public static final String FORWARDED_FETCH_COUNT_COLUMN = "forwarded_fetch_count";
    /**
     * The lob_ and row_overflow_ fetch labels come in _in_pages and _in_bytes pairs for the same
     * fetch.
     */
    public static final String LOB_FETCH_IN_PAGES_COLUMN = "lob_fetch_in_pages";
    public static final String LOB_FETCH_IN_BYTES_COLUMN = "lob_fetch_in_bytes";
    public static final String LOB_ORPHAN_CREATE_COUNT_COLUMN = "lob_orphan_create_count";
    public static final String LOB_ORPHAN_INSERT_COUNT_COLUMN = "lob_orphan_insert_count";
    public static final String ROW_OVERFLOW_FETCH_IN_PAGES_COLUMN = "row_overflow_fetch_in_pages";
    public static final String ROW_OVERFLOW_FETCH_IN_BYTES_COLUMN = "row_overflow_fetch_in_bytes";
    public static final String COLUMN_VALUE_PUSH_OFF_ROW_COUNT_COLUMN = "column_value_push_off_row_count";
    public static final String COLUMN_VALUE_PULL_IN_ROW_COUNT_COLUMN = "column_value_pull_in_row_count";
    /**
     * The read and write labels in this group use "num_of_" in their values, unlike the "num_"
     * prefix of NUM_PLANS_COLUMN, NUM_EXECUTIONS_COLUMN and NUM_ENTRIES_COLUMN.
     */
    public static final String FILENAME_COLUMN = "filename";
    public static final String FILEGROUP_NAME_COLUMN = "filegroup_name";
    public static final String NUM_OF_READS_COLUMN = "num_of_reads";
    public static final String IO_STALL_READ_MS_COLUMN = "io_stall_read_ms";
    public static final String NUM_OF_WRITES_COLUMN = "num_of_writes";
    public static final String IO_STALL_WRITE_MS_COLUMN = "io_stall_write_ms";
    public static final String SIZE_ON_DISK_BYTES_COLUMN = "size_on_disk_bytes";
    public static final String NUM_OF_BYTES_READ_COLUMN = "num_of_bytes_read";
    public static final String NUM_OF_BYTES_WRITTEN_COLUMN = "num_of_bytes_written";
    /**
     * WAIT_TIME_MS_COLUMN above and SIGNAL_WAIT_TIME_MS_COLUMN here both end in _ms;
     * signal_wait_time_ms is its own label, not a variant of wait_time_ms.
     */
    public static final String WAIT_TYPE_COLUMN = "wait_type";
    public static final String WAITING_TASKS_COUNT_COLUMN = "waiting_tasks_count";
    public static final String SIGNAL_WAIT_TIME_MS_COLUMN = "signal_wait_time_ms";
    public static final String NUM_ENTRIES_COLUMN = "num_entries";
    /**
     * The three _diff_time labels each pair two of creation, execution and now, with max_ in
     * front; max_creation_execution_diff_time is not the same string as
     * max_creation_now_diff_time.
     */
    public static final String MAX_CREATION_EXECUTION_DIFF_TIME_COLUMN = "max_creation_execution_diff_time";
    public static final String MAX_CREATION_NOW_DIFF_TIME_COLUMN = "max_creation_now_diff_time";
    public static final String MAX_EXECUTION_NOW_DIFF_TIME_COLUMN = "max_execution_now_diff_time";
}
