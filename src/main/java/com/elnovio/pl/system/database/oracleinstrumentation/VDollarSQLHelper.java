/*
 * Reads Oracle's gv$sql, gv$sql_plan, gv$sql_plan_statistics and gv$sql_shared_cursor views for
 * one module and turns each result row into per-statement resource usage, row source plans and
 * child-cursor reasons attached to an OracleCluster. Two public entry points differ only in how
 * statements are chosen: by a last-active-time window or by an AWR snapshot interval. Both share
 * one SELECT list and one row-walking method. A single 121-entry column metadata array drives both
 * the JDBC types requested for the read and the positions the walker reads, so the SELECT list,
 * that array and the walker's index arithmetic must stay in the same order. The walker also relies
 * on the ORDER BY keeping a statement's rows adjacent and its plan lines in id order.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.awr.AWRContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.datatype.GWJdbcType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An instance is tied to one OracleModule, whose name every instance method writes into its SQL as
 * a filter; getCPUCount is static and needs no instance.
 */
public class VDollarSQLHelper {
  /**
   * Column metadata for one result position: the factory (decimal, integer, varchar, timestamp or
   * bool) fixes the JDBC type later requested for that column, and the builder flags set display
   * width, aggregation and ID linking.
   */
  private static DBMSInstrumentationQueryResultColumnMetadata ACCESS_PREDICATES_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Access Predicates").withDisplayLength(30).linkToID().create();
  private static DBMSInstrumentationQueryResultColumnMetadata BUFFER_GETS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Buffer Gets").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata BYTES_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Bytes").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CARDINALITY_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Cardinality").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CHILD_NUMBER_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("Child Number").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CLUSTER_WAIT_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Cluster Wait Time").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CONCURRENCY_WAIT_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Concurrency Wait Time").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata COST_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Cost").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CPU_COST_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("CPU Cost").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CPU_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("CPU Time").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CR_BUFFER_GETS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("CR Buffer Gets").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata CU_BUFFER_GETS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("CU Buffer Gets").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata DEPTH_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("Depth").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata DIRECT_WRITES_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Direct Writes").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata DISK_READS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Disk Reads").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata DISK_WRITES_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Disk Writes").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata ELAPSED_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Elapsed Time").withDisplayLength(30).canBeAggregated().create();
  /**
   * Execution count, force matching signature, load, outline and optimizer cost columns are built
   * without canBeAggregated, unlike the time and I/O counters around them.
   */
  private static DBMSInstrumentationQueryResultColumnMetadata EXECUTIONS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Executions").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata FILTER_PREDICATES_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Filter Predicates").withDisplayLength(30).linkToID().create();
  /**
   * Load times are declared varchar, so they are read and passed on as strings, while last active
   * time below is a timestamp read as a Date.
   */
  private static DBMSInstrumentationQueryResultColumnMetadata FIRST_LOAD_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("First Load Time").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata FORCE_MATCHING_SIGNATURE_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Force Matching Signature").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata ID_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("ID").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata INST_ID_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("Inst ID").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata IO_COST_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("I/O Cost").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata JAVA_EXEC_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Java Exec Time").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_ACITVE_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Active Time").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_CR_BUFFER_GETS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last CR Buffer Gets").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_CU_BUFFER_GETS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last CU Buffer Gets").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_DISK_READS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Disk Reads").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_DISK_WRITES_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Disk Writes").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_ELAPSED_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Elapsed Time").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_LOAD_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Last Load Time").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_OUTPUT_ROWS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Output Rows").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LAST_STARTS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Starts").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata LOADED_VERSIONS_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("Loaded Versions").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata LOADS_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("Loads").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata OBJECT_NAME_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Name").withDisplayLength(30).linkToID().create();
  private static DBMSInstrumentationQueryResultColumnMetadata OPERATION_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Operation").withDisplayLength(30).linkToID().create();
  private static DBMSInstrumentationQueryResultColumnMetadata OPTIMIZER_COST_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Optimizer Cost").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata OPTIONS_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Options").withDisplayLength(30).linkToID().create();
  private static DBMSInstrumentationQueryResultColumnMetadata OTHER_XML_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Other XML").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata OUTLINE_CATEGORY_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Outline Category").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata OUTLINE_SID_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Outline SID").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata OUTPUT_ROWS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Output Rows").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata PARENT_ID_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("PARENT ID").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata PLAN_HASH_VALUE_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Plan Hash Value").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata PLSQL_EXEC_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("PL/SQL Exec Time").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata PROJECTION_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Projection").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata ROWS_PROCESSED_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Rows Processed").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata ROW_SOURCE_PLAN_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("Row Source Plan").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata SEARCH_COLUMNS_RCM = DBMSInstrumentationQueryResultColumnMetadata.integer("Search Columns").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata SQLID_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("SQLID").withDisplayLength(30).linkToID().create();
  private static DBMSInstrumentationQueryResultColumnMetadata SQL_PROFILE_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL Profile").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata SQL_RCM = DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL").withDisplayLength(30).create();
  private static DBMSInstrumentationQueryResultColumnMetadata STARTS_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Starts").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("Time").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata TIMESTAMP_RCM = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Timestamp").withDisplayLength(30).canBeAggregated().create();
  private static DBMSInstrumentationQueryResultColumnMetadata USER_IO_WAIT_TIME_RCM = DBMSInstrumentationQueryResultColumnMetadata.decimal("User I/O Wait Time").withDisplayLength(30).canBeAggregated().create();
  /**
   * The 61 bool columns hold the gv$sql_shared_cursor flags; the walker picks them by array
   * position, not by label, so BOOLEAN_n is paired with the n-th CASE expression in the SELECT
   * list.
   */
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_1 = DBMSInstrumentationQueryResultColumnMetadata.bool("Unbound Cursor").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_2 = DBMSInstrumentationQueryResultColumnMetadata.bool("SQL Type Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_3 = DBMSInstrumentationQueryResultColumnMetadata.bool("Optimizer Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_4 = DBMSInstrumentationQueryResultColumnMetadata.bool("Outline Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_5 = DBMSInstrumentationQueryResultColumnMetadata.bool("Stats Row Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_6 = DBMSInstrumentationQueryResultColumnMetadata.bool("Literal Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_7 = DBMSInstrumentationQueryResultColumnMetadata.bool("Force Hard Parse").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_8 = DBMSInstrumentationQueryResultColumnMetadata.bool("Explain Plan Cursor").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_9 = DBMSInstrumentationQueryResultColumnMetadata.bool("Buffered DML Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_10 = DBMSInstrumentationQueryResultColumnMetadata.bool("PDML Env Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_11 = DBMSInstrumentationQueryResultColumnMetadata.bool("Inst DRTLD Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_12 = DBMSInstrumentationQueryResultColumnMetadata.bool("Slave QC Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_13 = DBMSInstrumentationQueryResultColumnMetadata.bool("Typecheck Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_14 = DBMSInstrumentationQueryResultColumnMetadata.bool("Auth Check Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_15 = DBMSInstrumentationQueryResultColumnMetadata.bool("Bind Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_16 = DBMSInstrumentationQueryResultColumnMetadata.bool("Describe Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_17 = DBMSInstrumentationQueryResultColumnMetadata.bool("Language Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_18 = DBMSInstrumentationQueryResultColumnMetadata.bool("Translation Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_19 = DBMSInstrumentationQueryResultColumnMetadata.bool("Bind Equiv Failure").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_20 = DBMSInstrumentationQueryResultColumnMetadata.bool("Insuff Privs").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_21 = DBMSInstrumentationQueryResultColumnMetadata.bool("Insuff Privs Rem").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_22 = DBMSInstrumentationQueryResultColumnMetadata.bool("Remote Trans Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_23 = DBMSInstrumentationQueryResultColumnMetadata.bool("Logminer Session Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_24 = DBMSInstrumentationQueryResultColumnMetadata.bool("No Trigger Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_25 = DBMSInstrumentationQueryResultColumnMetadata.bool("Overlap Time Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_26 = DBMSInstrumentationQueryResultColumnMetadata.bool("Edition Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_27 = DBMSInstrumentationQueryResultColumnMetadata.bool("Mv Query Gen Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_28 = DBMSInstrumentationQueryResultColumnMetadata.bool("User Bind Peek Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_29 = DBMSInstrumentationQueryResultColumnMetadata.bool("Typchk Dep Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_30 = DBMSInstrumentationQueryResultColumnMetadata.bool("No Trigger Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_31 = DBMSInstrumentationQueryResultColumnMetadata.bool("Flashback Cursor").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_32 = DBMSInstrumentationQueryResultColumnMetadata.bool("Anydata Transformation").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_33 = DBMSInstrumentationQueryResultColumnMetadata.bool("Incomplete Cursor").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_34 = DBMSInstrumentationQueryResultColumnMetadata.bool("Top Level RPI Cursor").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_35 = DBMSInstrumentationQueryResultColumnMetadata.bool("Different Long Length").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_36 = DBMSInstrumentationQueryResultColumnMetadata.bool("Logical Standby Apply").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_37 = DBMSInstrumentationQueryResultColumnMetadata.bool("Diff Call Durn").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_38 = DBMSInstrumentationQueryResultColumnMetadata.bool("Bind UACS Diff").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_39 = DBMSInstrumentationQueryResultColumnMetadata.bool("PLSQL Cmp Switchs Diff").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_40 = DBMSInstrumentationQueryResultColumnMetadata.bool("Cursor Parts Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_41 = DBMSInstrumentationQueryResultColumnMetadata.bool("STB Object Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_42 = DBMSInstrumentationQueryResultColumnMetadata.bool("Crossedition Trigger Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_43 = DBMSInstrumentationQueryResultColumnMetadata.bool("PQ Slave Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_44 = DBMSInstrumentationQueryResultColumnMetadata.bool("Top Level DDL Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_45 = DBMSInstrumentationQueryResultColumnMetadata.bool("Multi PX Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_46 = DBMSInstrumentationQueryResultColumnMetadata.bool("Bind Peeked PQ Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_47 = DBMSInstrumentationQueryResultColumnMetadata.bool("Mv Rewrite Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_48 = DBMSInstrumentationQueryResultColumnMetadata.bool("Roll Invalid Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_49 = DBMSInstrumentationQueryResultColumnMetadata.bool("Optimizer Mode Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_50 = DBMSInstrumentationQueryResultColumnMetadata.bool("PX Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_51 = DBMSInstrumentationQueryResultColumnMetadata.bool("Mv Staleobj Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_52 = DBMSInstrumentationQueryResultColumnMetadata.bool("Flashback Table Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_53 = DBMSInstrumentationQueryResultColumnMetadata.bool("Litrep Comp Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_54 = DBMSInstrumentationQueryResultColumnMetadata.bool("PLSQL Debug").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_55 = DBMSInstrumentationQueryResultColumnMetadata.bool("Load Optimizer Stats").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_56 = DBMSInstrumentationQueryResultColumnMetadata.bool("ACL Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_57 = DBMSInstrumentationQueryResultColumnMetadata.bool("Flashback Archive Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_58 = DBMSInstrumentationQueryResultColumnMetadata.bool("Lock User Schema Failed").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_59 = DBMSInstrumentationQueryResultColumnMetadata.bool("Remote Mapping Mismatch").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_60 = DBMSInstrumentationQueryResultColumnMetadata.bool("Load Runtime Heap Failed").create();
  private static DBMSInstrumentationQueryResultColumnMetadata BOOLEAN_61 = DBMSInstrumentationQueryResultColumnMetadata.bool("Hash Match Failed").create();

  /**
   * Order is the contract between the SELECT list, the JDBC type array and the walker's offsets:
   * 25 gv$sql columns (0-24), 20 plan columns (25-44), 15 plan statistics columns (45-59) and 61
   * shared cursor flags (60-120). Some constants, such as EXECUTIONS_RCM, ELAPSED_TIME_RCM and
   * DISK_READS_RCM, occur twice because gv$sql and the plan statistics view report the same kind
   * of value.
   */
  private static final DBMSInstrumentationQueryResultColumnMetadata[] FULL_RESULT_COLUMN_METADATA = new DBMSInstrumentationQueryResultColumnMetadata[]{
          INST_ID_RCM,
          SQLID_RCM, BUFFER_GETS_RCM, DISK_READS_RCM, DIRECT_WRITES_RCM, ROWS_PROCESSED_RCM, CPU_TIME_RCM, ELAPSED_TIME_RCM, CONCURRENCY_WAIT_TIME_RCM, CLUSTER_WAIT_TIME_RCM, USER_IO_WAIT_TIME_RCM, JAVA_EXEC_TIME_RCM, PLSQL_EXEC_TIME_RCM, OPTIMIZER_COST_RCM, OUTLINE_CATEGORY_RCM, OUTLINE_SID_RCM, SQL_PROFILE_RCM, LAST_ACITVE_TIME_RCM, EXECUTIONS_RCM,
          FORCE_MATCHING_SIGNATURE_RCM, LOADED_VERSIONS_RCM, LOADS_RCM, FIRST_LOAD_TIME_RCM, LAST_LOAD_TIME_RCM, SQL_RCM,
          CHILD_NUMBER_RCM, ID_RCM, PARENT_ID_RCM, OPERATION_RCM, OPTIONS_RCM, DEPTH_RCM, OBJECT_NAME_RCM, SEARCH_COLUMNS_RCM, ACCESS_PREDICATES_RCM, FILTER_PREDICATES_RCM, CARDINALITY_RCM, COST_RCM, BYTES_RCM, CPU_COST_RCM, IO_COST_RCM, TIME_RCM, PLAN_HASH_VALUE_RCM, TIMESTAMP_RCM, PROJECTION_RCM, OTHER_XML_RCM,
          EXECUTIONS_RCM, STARTS_RCM, LAST_STARTS_RCM, ELAPSED_TIME_RCM, LAST_ELAPSED_TIME_RCM, OUTPUT_ROWS_RCM, LAST_OUTPUT_ROWS_RCM, CR_BUFFER_GETS_RCM, LAST_CR_BUFFER_GETS_RCM, CU_BUFFER_GETS_RCM, LAST_CU_BUFFER_GETS_RCM, DISK_READS_RCM, LAST_DISK_READS_RCM, DISK_WRITES_RCM, LAST_DISK_WRITES_RCM,
          BOOLEAN_1, BOOLEAN_2, BOOLEAN_3, BOOLEAN_4, BOOLEAN_5, BOOLEAN_6, BOOLEAN_7, BOOLEAN_8, BOOLEAN_9, BOOLEAN_10,
          BOOLEAN_11, BOOLEAN_12, BOOLEAN_13, BOOLEAN_14, BOOLEAN_15, BOOLEAN_16, BOOLEAN_17, BOOLEAN_18, BOOLEAN_19, BOOLEAN_20,
          BOOLEAN_21, BOOLEAN_22, BOOLEAN_23, BOOLEAN_24, BOOLEAN_25, BOOLEAN_26, BOOLEAN_27, BOOLEAN_28, BOOLEAN_29, BOOLEAN_30,
          BOOLEAN_31, BOOLEAN_32, BOOLEAN_33, BOOLEAN_34, BOOLEAN_35, BOOLEAN_36, BOOLEAN_37, BOOLEAN_38, BOOLEAN_39, BOOLEAN_40,
          BOOLEAN_41, BOOLEAN_42, BOOLEAN_43, BOOLEAN_44, BOOLEAN_45, BOOLEAN_46, BOOLEAN_47, BOOLEAN_48, BOOLEAN_49, BOOLEAN_50,
          BOOLEAN_51, BOOLEAN_52, BOOLEAN_53, BOOLEAN_54, BOOLEAN_55, BOOLEAN_56, BOOLEAN_57, BOOLEAN_58, BOOLEAN_59, BOOLEAN_60,
          BOOLEAN_61
  };

  /**
   * The 18 gv$sql columns offered to callers for resource usage; unlike the full array it has no
   * instance id or plan data, and Java and PL/SQL exec time come before user I/O wait time.
   */
  private static final DBMSInstrumentationQueryResultColumnMetadata[] PUBLIC_RESULT_COLUMN_METADATA = new DBMSInstrumentationQueryResultColumnMetadata[]{
          SQLID_RCM, BUFFER_GETS_RCM, DISK_READS_RCM, DIRECT_WRITES_RCM, ROWS_PROCESSED_RCM, CPU_TIME_RCM, ELAPSED_TIME_RCM, CONCURRENCY_WAIT_TIME_RCM, CLUSTER_WAIT_TIME_RCM,
          JAVA_EXEC_TIME_RCM, PLSQL_EXEC_TIME_RCM, USER_IO_WAIT_TIME_RCM, OPTIMIZER_COST_RCM, OUTLINE_CATEGORY_RCM, OUTLINE_SID_RCM, SQL_PROFILE_RCM, LAST_ACITVE_TIME_RCM,
          SQL_RCM
  };

  /**
   * Module whose name is spliced into every WHERE clause and passed to addQuery for each statement
   * found.
   */
  private OracleModule _ourModule;

  /**
   * Only stores the module; nothing is queried until a build method is called.
   */
  public VDollarSQLHelper(OracleModule ourModule) {
    _ourModule = ourModule;
  }

  /**
   * Reads the cpu_count row of v$parameter as text and parses it to an Integer.
   */
  public static Integer getCPUCount() {
    String sql = "SELECT value FROM v$parameter WHERE name = 'cpu_count'";
    // The single column is requested as VARCHAR, so the value arrives as a String that must be
    // parsed.
    List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, sql);
    // The assert runs only with -ea; with no row and assertions off, get(0) throws
    // IndexOutOfBoundsException instead.
    assert (rows.size() == 1);
    String value = (String) rows.get(0)[0];
    // Trimming first lets surrounding whitespace pass parseInt, e.g. " 8" becomes 8; a non-numeric
    // value still makes parseInt throw NumberFormatException.
    value = value.trim();
    return Integer.parseInt(value);
  }

  /**
   * Loads every statement of this module whose last_active_time lies between beginTime and
   * endTime, both ends included by BETWEEN, through the shared database accessor, and records the
   * rows into oracleCluster.
   */
  public void buildFullRowSourcePlansBasedOnLastActiveTime(Date beginTime, Date endTime, OracleCluster oracleCluster) {
    String sql = getQueryForResourceUsageAndRowSourcePlansBasedOnLastActiveTime(beginTime, endTime);
    // The type array comes from the full metadata, so each of the 121 selected columns is read as
    // the type the walker casts it to.
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(getClassesForResourceUsageAndRowSourcePlans(), sql);
    buildFullRowSourcePlansCore(oracleCluster, results);
  }

  /**
   * AWR-interval variant: the statements are those recorded for this module in dba_hist_sqlstat
   * over the cluster's snapshot range, read through the AWR context rather than the plain
   * accessor.
   */
  public void buildFullRowSourcePlansBasedOnAWRInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Filled by the query builder with the five views and tables the SQL touches.
    Collection<String> accessedTableNames = new ArrayList<String>();
    String sql = getQueryForResourceUsageAndRowSourcePlansBasedOnAWRInterval(oracleCluster, accessedTableNames);
    // The description text and the table list go to the AWR context along with the SQL; the rows
    // returned are then walked exactly as in the last-active-time variant.
    List<Object[]> results = context.read(getClassesForResourceUsageAndRowSourcePlans(), sql, "Get detailed row source plans from V$ tables for all queries captured by AWR within the interval", accessedTableNames);
    buildFullRowSourcePlansCore(oracleCluster, results);
  }

  /**
   * Walks the ordered rows once, carrying the current statement and plan across iterations. A run
   * of rows with the same sql_id becomes one OracleQuery, each row with a child number adds a plan
   * line to that child's plan, and a row with plan line id 0 also starts the plan's OtherXML,
   * records child-cursor reasons and, if not already done for that row, a usage record for that
   * child cursor.
   */
  private void buildFullRowSourcePlansCore(OracleCluster oracleCluster, List<Object[]> results) {
    // Each index names the last column of one view's block: 24 is the SQL text, 44 is other_xml,
    // 59 is last disk writes and 120 is the last shared cursor flag. Offsets below are added to
    // these, e.g. lastVDollarSQLIndex + 17 = 41 is the plan hash value.
    int lastVDollarSQLIndex = 24;
    int lastVDollarSQLPlanIndex = lastVDollarSQLIndex + 20;
    int lastVDollarSQLPlanStatsIndex = lastVDollarSQLPlanIndex + 15;
    // 59 + 61 matches the number of BOOLEAN columns, so the flag loop covers positions 60 through
    // 120 inclusive.
    int lastVDollarSQLSharedCursorIndex = lastVDollarSQLPlanStatsIndex + 61;

    // Both outlive a single iteration: oracleQuery is the statement of the previous row and
    // rowSourcePlan the plan of the previous row.
    OracleQuery oracleQuery = null;
    VDollarTablesFullRowSourcePlan rowSourcePlan = null;
    for (Object[] row : results) {
      Integer instID = (Integer) row[0];
      // The instance is looked up on every row but used only when a new statement is registered.
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instID);
      String sqlid = (String) row[1];

      // Plan hash value and child number come from gv$sql_plan, so under the last-active-time
      // query's outer join they are null for a statement with no plan rows.
      BigDecimal planHashValue = (BigDecimal) row[lastVDollarSQLIndex + 17];
      Integer childNumber = (Integer) row[lastVDollarSQLIndex + 1];
      SQLIDVDollarResourceUsage usage = null;
      // A new statement starts whenever the sql_id differs from the previous row's; the ORDER BY
      // on inst_id then sql_id places a statement's rows next to each other, which is what this
      // single comparison relies on.
      if (oracleQuery == null || !oracleQuery.getSQLID().equals(sqlid)) {
        String queryText = (String) row[lastVDollarSQLIndex];
        // Registers the statement on its instance with its full SQL text and this helper's module,
        // then flags it as seen in the V$ views.
        oracleQuery = oracleInstance.addQuery(sqlid, queryText, _ourModule, null);
        oracleQuery.markFoundInV$Tables();

        // usage is non-null only on the row that started the statement, which stops the id 0
        // branch below from building a second record from the same row.
        usage = buildSQLIDVDollarResourceUsage(oracleQuery, row, planHashValue, childNumber);
        oracleQuery.addSQLIDVDollarResourceUsage(usage);
      }

      // Rows without a plan line, as the last-active-time query's outer join produces, contribute
      // only the statement and its usage.
      if (childNumber == null) continue;

      Date timestamp = (Date) row[lastVDollarSQLIndex + 18];
      // Called for every row with a child number, passing the plan's timestamp column; the plan
      // returned receives this row's plan line and, for id 0, the OtherXML and cursor reasons.
      rowSourcePlan = oracleQuery.addRowSourcePlan(childNumber, planHashValue, timestamp);


      // the row source with id 0 starts a plan and carries its other XML and shared cursor reasons
      Integer rowSourceID = (Integer) row[lastVDollarSQLIndex + 2];
      // A row with a child number but no line id adds no row source, although the plan was still
      // requested above.
      if (rowSourceID == null) {
        continue;
      }
      // Because rows are ordered by p.id, id 0 comes first within each child's plan, so the
      // OtherXML created here exists before any later line of that plan appends to it.
      if (rowSourceID == 0) {
        OtherXML otherXML = new OtherXML(OtherXMLType.OTHER_XML_V$);
        rowSourcePlan.setOtherXML(otherXML);
        oracleQuery.addOtherXML(otherXML);
        // For the second and later child cursors of a statement usage is null here, so each
        // child's id 0 row adds its own usage record built from that row's gv$sql columns, plan
        // hash value and child number.
        if (usage == null) {
          usage = buildSQLIDVDollarResourceUsage(oracleQuery, row, planHashValue, childNumber);
          oracleQuery.addSQLIDVDollarResourceUsage(usage);
        }

        // Collects the metadata of each flag column that came back true; null and false both leave
        // it out.
        Set<DBMSInstrumentationQueryResultColumnMetadata> sharedCursorTrueSet = new HashSet<DBMSInstrumentationQueryResultColumnMetadata>();
        // Example: if positions 60 and 74 are true the set holds BOOLEAN_1 and BOOLEAN_15, since
        // position 60 + k maps to BOOLEAN_(k+1). The shared cursor join requires sc.child_number >
        // 0, so child 0 has all flags null and gets an empty set.
        for (int ctr = lastVDollarSQLPlanStatsIndex + 1; ctr <= lastVDollarSQLSharedCursorIndex; ctr++) {
          Boolean boolValue = (Boolean) row[ctr];
          if (boolValue != null && boolValue) sharedCursorTrueSet.add(FULL_RESULT_COLUMN_METADATA[ctr]);
        }
        // An empty result is stored as the shared immutable Collections.EMPTY_SET rather than the
        // new HashSet.
        rowSourcePlan.setReasonsForChildCursorsMetadata(sharedCursorTrueSet.size() > 0 ? sharedCursorTrueSet : Collections.EMPTY_SET);
      }

      // Any row that carries other_xml text, not only id 0, has it appended as a line of the
      // plan's OtherXML.
      String otherXMLString = (String) row[lastVDollarSQLIndex + 20];
      if (otherXMLString != null) {
        rowSourcePlan.getOtherXML().addLine(otherXMLString);
      }

      // Plan line fields from gv$sql_plan occupy indices 27 to 43; the line id at 26 was already
      // read above.
      Integer parentID = (Integer) row[lastVDollarSQLIndex + 3];
      String operation = (String) row[lastVDollarSQLIndex + 4];
      String options = (String) row[lastVDollarSQLIndex + 5];
      Integer depth = (Integer) row[lastVDollarSQLIndex + 6];

      String objectName = (String) row[lastVDollarSQLIndex + 7];
      Integer searchColumns = (Integer) row[lastVDollarSQLIndex + 8];
      String accessPredicates = (String) row[lastVDollarSQLIndex + 9];
      String filterPredicates = (String) row[lastVDollarSQLIndex + 10];

      // Optimizer estimates for the line, indices 35 to 40, are cast to BigDecimal because their
      // metadata is decimal.
      BigDecimal cardinality = (BigDecimal) row[lastVDollarSQLIndex + 11];
      BigDecimal cost = (BigDecimal) row[lastVDollarSQLIndex + 12];

      BigDecimal bytes = (BigDecimal) row[lastVDollarSQLIndex + 13];
      BigDecimal cpuCost = (BigDecimal) row[lastVDollarSQLIndex + 14];
      BigDecimal ioCost = (BigDecimal) row[lastVDollarSQLIndex + 15];
      BigDecimal estimatedTime = (BigDecimal) row[lastVDollarSQLIndex + 16];

      String projection = (String) row[lastVDollarSQLIndex + 19];

      // usage data for each plan line
      BigDecimal executions = (BigDecimal) row[lastVDollarSQLPlanIndex + 1];
      // Starts through last disk writes, indices 46 to 59, come from the outer-joined plan
      // statistics view and are null when no statistics row matched the line.
      BigDecimal starts = (BigDecimal) row[lastVDollarSQLPlanIndex + 2];
      BigDecimal lastStarts = (BigDecimal) row[lastVDollarSQLPlanIndex + 3];

      // These elapsed times were already divided by 1,000,000 in the SELECT, unlike the row and
      // buffer counts around them.
      BigDecimal rsElapsedTime = (BigDecimal) row[lastVDollarSQLPlanIndex + 4];
      BigDecimal rsLastElapsedTime = (BigDecimal) row[lastVDollarSQLPlanIndex + 5];
      BigDecimal rsOutputRows = (BigDecimal) row[lastVDollarSQLPlanIndex + 6];
      BigDecimal rsLastOutputRows = (BigDecimal) row[lastVDollarSQLPlanIndex + 7];
      BigDecimal rsCRBufferGets = (BigDecimal) row[lastVDollarSQLPlanIndex + 8];
      BigDecimal rsLastCRBufferGets = (BigDecimal) row[lastVDollarSQLPlanIndex + 9];
      BigDecimal rsCUBufferGets = (BigDecimal) row[lastVDollarSQLPlanIndex + 10];
      BigDecimal rsLastCUBufferGets = (BigDecimal) row[lastVDollarSQLPlanIndex + 11];
      BigDecimal rsReads = (BigDecimal) row[lastVDollarSQLPlanIndex + 12];
      BigDecimal rsLastReads = (BigDecimal) row[lastVDollarSQLPlanIndex + 13];
      BigDecimal rsWrites = (BigDecimal) row[lastVDollarSQLPlanIndex + 14];
      BigDecimal rsLastWrites = (BigDecimal) row[lastVDollarSQLPlanIndex + 15];

      // The six trailing nulls leave the remaining constructor arguments empty; only values these
      // views supply are passed.
      VDollarTablesFullRowSource rowSource = new VDollarTablesFullRowSource(rowSourceID, parentID, operation, options, depth, objectName,
              searchColumns, accessPredicates, filterPredicates, cardinality, cost, bytes, cpuCost, ioCost,
              estimatedTime, executions, starts, lastStarts, rsElapsedTime, rsLastElapsedTime, rsOutputRows,
              rsLastOutputRows, rsCRBufferGets, rsLastCRBufferGets, rsCUBufferGets, rsLastCUBufferGets, rsReads,
              rsLastReads, rsWrites, rsLastWrites, projection, null, null, null, null, null, null);
      rowSourcePlan.addRowSource(rowSource);
    }
  }

  /**
   * Builds one resource-usage record from gv$sql columns 2 to 23 of a row, for the given plan hash
   * value and child number. The CPU, elapsed and three wait times are rounded to three decimals
   * with HALF_UP, e.g. a cpu_time of 1234567 microseconds arrives as 1.234567 and becomes 1.235,
   * while Java and PL/SQL exec times keep their full scale. setScale is called on those five
   * values directly, so a null in any of them throws NullPointerException.
   */
  private SQLIDVDollarResourceUsage buildSQLIDVDollarResourceUsage(OracleQuery oracleQuery, Object[] row, BigDecimal planHashValue, Integer childNumber) {
    BigDecimal bufferGets = (BigDecimal) row[2];
    BigDecimal diskReads = (BigDecimal) row[3];
    BigDecimal directWrites = (BigDecimal) row[4];
    BigDecimal rowsProcessed = (BigDecimal) row[5];

    BigDecimal cpuTime = (BigDecimal) row[6];
    BigDecimal elapsedTime = (BigDecimal) row[7];

    BigDecimal concurrencyWaitTime = (BigDecimal) row[8];
    BigDecimal clusterWaitTime = (BigDecimal) row[9];
    BigDecimal userIOWaitTime = (BigDecimal) row[10];

    BigDecimal javaExecTime = (BigDecimal) row[11];
    BigDecimal plsqlExecTime = (BigDecimal) row[12];

    BigDecimal optimizerCost = (BigDecimal) row[13];
    String outlineCategory = (String) row[14];
    BigDecimal outlineSID = (BigDecimal) row[15];
    String sqlProfile = (String) row[16];

    // last_active_time has timestamp metadata, so it is read as a Date.
    Date lastActiveTime = (Date) row[17];

    BigDecimal numQueryExecutions = (BigDecimal) row[18];
    BigDecimal forceMatchingSignature = (BigDecimal) row[19];

    Integer loadedVersions = (Integer) row[20];
    Integer loads = (Integer) row[21];
    String firstLoadTime = (String) row[22];
    String lastLoadTime = (String) row[23];

    // Each record built overwrites the query's force matching signature with this row's value.
    oracleQuery.setForceMatchingSignature(forceMatchingSignature);

    // The record keeps a reference to its OracleQuery besides being added to it by the caller.
    return new SQLIDVDollarResourceUsage(oracleQuery, planHashValue, childNumber, bufferGets, diskReads, directWrites,
            rowsProcessed, cpuTime.setScale(3, RoundingMode.HALF_UP), elapsedTime.setScale(3, RoundingMode.HALF_UP),
            concurrencyWaitTime.setScale(3, RoundingMode.HALF_UP), clusterWaitTime.setScale(3, RoundingMode.HALF_UP), userIOWaitTime.setScale(3, RoundingMode.HALF_UP),
            javaExecTime, plsqlExecTime,
            optimizerCost, outlineCategory, outlineSID, sqlProfile, lastActiveTime, numQueryExecutions, loadedVersions, loads, firstLoadTime, lastLoadTime);
  }

  /**
   * Returns the static array itself, so every caller sees the same 18 entries in the same order.
   */
  public DBMSInstrumentationQueryResultColumnMetadata[] getResultColumnMetadataForResourceUsage() {
    return PUBLIC_RESULT_COLUMN_METADATA;
  }

  /**
   * Builds the last-active-time SQL: the shared SELECT list, then gv$sql outer-joined to the plan,
   * plan statistics and shared cursor views so statements without a plan still appear. The module
   * name and both dates are written into the text as literals, the dates converted to timestamps
   * and formatted by the database support as TIMESTAMP values. Sorting by instance, sql_id, child
   * number and line id gives the walker its adjacency and id 0-first order.
   */
  private String getQueryForResourceUsageAndRowSourcePlansBasedOnLastActiveTime(Date beginTime, Date endTime) {
    StringBuffer sb = new StringBuffer();
    sb.append(getSelectClauseForQueryForResourceUsageAndRowSourcePlansBasedOnAWRInterval());
    // Plan statistics are joined on the plan's address and on operation_id equal to the line id,
    // so each statistics row attaches to one plan line.
    sb.append("FROM gv$sql s LEFT OUTER JOIN gv$sql_plan p ON s.plan_hash_value = p.plan_hash_value AND s.hash_value = p.hash_value AND s.child_number = p.child_number AND s.inst_id = p.inst_id ")
      .append("             LEFT OUTER JOIN gv$sql_plan_statistics ps ON p.plan_hash_value = ps.plan_hash_value AND p.address = ps.address AND p.id = ps.operation_id AND p.child_number = ps.child_number AND ps.inst_id = p.inst_id ")
      .append("             LEFT OUTER JOIN gv$sql_shared_cursor sc ON s.inst_id = sc.inst_id AND s.sql_id = sc.sql_id AND s.child_number = sc.child_number AND sc.child_number > 0 ")
      .append("WHERE s.sql_id IS NOT NULL AND module = '").append(_ourModule.getName()).append("' AND last_active_time BETWEEN ")
      .append(getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(beginTime), GWJdbcType.TIMESTAMP))
      .append(" AND ").append(getDatabase().getDBSupport().getSQLStringValue(DateTimeUtil.convertDateToTimestamp(endTime), GWJdbcType.TIMESTAMP))
      .append(" ORDER BY s.inst_id, s.sql_id, p.child_number, p.id");
    return sb.toString();
  }
  
  /**
   * Builds the AWR-interval SQL, limiting gv$sql to statements that dba_hist_sqlstat recorded for
   * this module in the cluster's snapshot range, and adds the five accessed names to
   * accessedTableNames.
   */
  private String getQueryForResourceUsageAndRowSourcePlansBasedOnAWRInterval(IntervalBasedOracleCluster oracleCluster, Collection<String> accessedTableNames) {
     StringBuffer sb = new StringBuffer();
     sb.append(getSelectClauseForQueryForResourceUsageAndRowSourcePlansBasedOnAWRInterval());
     sb.append("FROM gv$sql s INNER JOIN ");
     // A range wider than one snapshot, e.g. begin 100 and end 104, uses a DISTINCT subquery over
     // snap_id 101 to 104, begin excluded and end included, so a statement seen in several
     // snapshots joins gv$sql once per instance, sql_id and plan hash value.
     if (oracleCluster.getEndSnapID()-oracleCluster.getBeginSnapID() > 1) {
       sb.append("(SELECT DISTINCT instance_number, sql_id, plan_hash_value FROM dba_hist_sqlstat dba WHERE snap_id > ").append(oracleCluster.getBeginSnapID()).append(" AND snap_id <= ").append(oracleCluster.getEndSnapID()).append(" AND dba.module = '").append(_ourModule.getName()).append("') dba ON s.sql_id = dba.sql_id AND s.plan_hash_value = dba.plan_hash_value AND s.inst_id = dba.instance_number ");
     } else {
       // Snapshots one or fewer apart, e.g. begin 100 and end 101, join dba_hist_sqlstat directly
       // on snap_id = 101 with no DISTINCT.
       sb.append("dba_hist_sqlstat dba ON s.sql_id = dba.sql_id AND s.plan_hash_value = dba.plan_hash_value AND s.inst_id = dba.instance_number AND snap_id = ").append(oracleCluster.getEndSnapID()).append(" AND dba.module = '").append(_ourModule.getName()).append("' ");
     }
     // Plan lines are inner-joined here, so statements without plan rows are dropped, unlike the
     // last-active-time query; the extra plan_hash_value in the ORDER BY keeps each plan's lines
     // together.
     sb.append(" INNER JOIN gv$sql_plan p ON s.plan_hash_value = p.plan_hash_value AND s.hash_value = p.hash_value AND s.child_number = p.child_number AND p.sql_id = s.sql_id AND p.inst_id = s.inst_id ")
       .append("             LEFT OUTER JOIN gv$sql_plan_statistics ps ON p.plan_hash_value = ps.plan_hash_value AND p.address = ps.address AND p.id = ps.operation_id AND p.child_number = ps.child_number  AND p.sql_id = ps.sql_id AND p.inst_id = ps.inst_id ")
       .append("             LEFT OUTER JOIN gv$sql_shared_cursor sc ON s.inst_id = sc.inst_id AND s.sql_id = sc.sql_id AND s.child_number = sc.child_number AND sc.child_number > 0 ")
       .append("WHERE s.module = '").append(_ourModule.getName()).append("' ORDER BY s.inst_id, s.sql_id, p.plan_hash_value, p.child_number, p.id");

     // Added after the SQL is built; the list names every view and table the query reads.
     accessedTableNames.add("gv$sql");
     accessedTableNames.add("dba_hist_sqlstat");
     accessedTableNames.add("gv$sql_plan");
     accessedTableNames.add("gv$sql_plan_statistics");
     accessedTableNames.add("gv$sql_shared_cursor");
     
     return sb.toString();
   }  

  
  /**
   * Shared SELECT list for both queries: 25 gv$sql columns, 20 plan columns, 15 plan statistics
   * columns and 61 shared cursor flags, in exactly the order of FULL_RESULT_COLUMN_METADATA.
   */
  private String getSelectClauseForQueryForResourceUsageAndRowSourcePlansBasedOnAWRInterval() {
    StringBuilder sb = new StringBuilder();
    // The wait and exec times on the following lines are divided by 1,000,000 in SQL as well, so
    // all time columns reach Java in seconds before the usage builder rounds them.
    sb.append("SELECT s.inst_id, s.sql_id, s.buffer_gets, s.disk_reads, s.direct_writes, s.rows_processed, ")
      .append("       s.cpu_time / 1000000, s.elapsed_time / 1000000, ") // cpu time and elapsed time in seconds
      .append("       s.concurrency_wait_time / 1000000, s.cluster_wait_time / 1000000, s.user_io_wait_time / 1000000, s.java_exec_time / 1000000, s.plsql_exec_time / 1000000, ")
      .append("       s.optimizer_cost, s.outline_category, s.outline_sid, s.sql_profile, s.last_active_time, ")
      .append("       s.executions total_query_executions, s.force_matching_signature, s.loaded_versions, s.loads, s.first_load_time, s.last_load_time, s.sql_fulltext, ")
      .append("       p.child_number, p.id, p.parent_id, p.operation, p.options, p.depth, p.object_name, p.search_columns, p.access_predicates, p.filter_predicates, ")
      .append("       p.cardinality, p.cost, p.bytes, p.cpu_cost, p.io_cost, p.time, p.plan_hash_value, p.timestamp, ")
      .append("       p.projection, p.other_xml, ")

      .append("       ps.executions, ps.starts, ps.last_starts, ")
      .append("       ps.elapsed_time/1000000, ps.last_elapsed_time/1000000, ps.output_rows, ps.last_output_rows, ") // plan statistics for plan line
      .append("       ps.cr_buffer_gets, ps.last_cr_buffer_gets, ps.cu_buffer_gets, ps.last_cu_buffer_gets, ps.disk_reads, ps.last_disk_reads, ")
      .append("       ps.disk_writes, ps.last_disk_writes ")
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.unbound_cursor", "sc.sql_type_mismatch", "sc.optimizer_mismatch", "sc.outline_mismatch", "sc.stats_row_mismatch", "sc.literal_mismatch"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.force_hard_parse", "sc.explain_plan_cursor", "sc.buffered_dml_mismatch", "sc.pdml_env_mismatch", "sc.inst_drtld_mismatch", "sc.slave_qc_mismatch"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.typecheck_mismatch", "sc.auth_check_mismatch", "sc.bind_mismatch", "sc.describe_mismatch", "sc.language_mismatch", "sc.translation_mismatch"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.row_level_sec_mismatch", "sc.insuff_privs", "sc.insuff_privs_rem", "sc.remote_trans_mismatch", "sc.logminer_session_mismatch", "sc.incomp_ltrl_mismatch"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.overlap_time_mismatch", "sc.edition_mismatch", "sc.mv_query_gen_mismatch", "sc.user_bind_peek_mismatch", "sc.typchk_dep_mismatch", "sc.no_trigger_mismatch"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.flashback_cursor", "sc.anydata_transformation", "sc.incomplete_cursor", "sc.top_level_rpi_cursor", "sc.different_long_length", "sc.logical_standby_apply"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.diff_call_durn", "sc.bind_uacs_diff", "sc.plsql_cmp_switchs_diff", "sc.cursor_parts_mismatch", "sc.stb_object_mismatch", "sc.crossedition_trigger_mismatch"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.pq_slave_mismatch", "sc.top_level_ddl_mismatch", "sc.multi_px_mismatch", "sc.bind_peeked_pq_mismatch", "sc.mv_rewrite_mismatch", "sc.roll_invalid_mismatch"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.optimizer_mode_mismatch", "sc.px_mismatch", "sc.mv_staleobj_mismatch", "sc.flashback_table_mismatch", "sc.litrep_comp_mismatch", "sc.plsql_debug"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.load_optimizer_stats", "sc.acl_mismatch", "sc.flashback_archive_mismatch", "sc.lock_user_schema_failed", "sc.remote_mapping_mismatch", "sc.load_runtime_heap_failed"})))
      .append(getCaseExpressionFromCharToBoolean(Arrays.asList(new String[]{"sc.hash_match_failed"})))
      ;

    // The last plain column has no trailing comma because every CASE fragment begins with its own;
    // the 11 calls add 10 x 6 + 1 = 61 flag columns, matching the BOOLEAN entries.
    return sb.toString();
  }

  /**
   * Turns each Y/N flag column into a number: 'Y' becomes 1, 'N' becomes 0, and anything else,
   * including NULL from the outer join, stays NULL; the bool metadata then has it read as a
   * Boolean. Each fragment starts with a comma, so an empty list yields an empty string.
   */
  private String getCaseExpressionFromCharToBoolean(List<String> columnNames) {
    StringBuilder sb = new StringBuilder();
    for (String columnName : columnNames) {
      sb.append(", CASE ").append(columnName).append(" WHEN 'Y' THEN 1 WHEN 'N' THEN 0 ELSE NULL END ");
    }
    return sb.toString();
  }

  
  /**
   * Builds the JDBC type array in metadata order, one entry per selected column, so the 121
   * columns come back as the types the walker's casts expect.
   */
  private GWJdbcType[] getClassesForResourceUsageAndRowSourcePlans() {
    GWJdbcType[] classes = new GWJdbcType[FULL_RESULT_COLUMN_METADATA.length];
    int ctr = 0;
    for (DBMSInstrumentationQueryResultColumnMetadata rcMetadata : FULL_RESULT_COLUMN_METADATA) {
      classes[ctr++] = rcMetadata.getClazz();
    }
    return classes;
  }

  /**
   * Static shortcut to the shared Database, used here for its DB support to format timestamp
   * literals.
   */
  private static Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
}
