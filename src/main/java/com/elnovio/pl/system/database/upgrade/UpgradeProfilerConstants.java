/*
 * Holds only constants for upgrade profiling: ProfilerTag objects that name profiled events, and
 * String keys grouped after the tag or topic they belong with, such as the encrypt-chunk tag
 * followed by its chunk-size key. Nothing here runs logic. Each ProfilerTag is built once, when
 * the interface is initialized, and every field is implicitly public, static and final. The String
 * fields are compile-time constants, so Java copies their values into each class that uses them,
 * and a changed value only reaches code that is recompiled.
 */
package com.elnovio.pl.system.database.upgrade;

import gw.api.profiler.ProfilerTag;

/**
 * Constants for the profiler used in upgrader applications.
 */
public interface UpgradeProfilerConstants {

  // versions of the source
  public static final String SOURCE_PL_MAJOR_VERSION = "SOURCE_PL_MAJOR_VERSION";
  /**
   * Each source and target version key has a value equal to its own constant name, so renaming a
   * constant without editing its literal leaves the key value unchanged.
   */
  public static final String SOURCE_PL_MINOR_VERSION = "SOURCE_PL_MINOR_VERSION";
  public static final String SOURCE_APP_MAJOR_VERSION = "SOURCE_APP_MAJOR_VERSION";
  public static final String SOURCE_APP_MINOR_VERSION = "SOURCE_APP_MINOR_VERSION";
  public static final String SOURCE_EXTENSIONS_VERSION = "SOURCE_EXTENSIONS_VERSION";
  
  // versions of the target
  public static final String TARGET_PL_MAJOR_VERSION = "TARGET_PL_MAJOR_VERSION";
  public static final String TARGET_PL_MINOR_VERSION = "TARGET_PL_MINOR_VERSION";
  public static final String TARGET_APP_MAJOR_VERSION = "TARGET_APP_MAJOR_VERSION";
  public static final String TARGET_APP_MINOR_VERSION = "TARGET_APP_MINOR_VERSION";
  public static final String TARGET_EXTENSIONS_VERSION = "TARGET_EXTENSIONS_VERSION";
  
  // common fields
  public static final String UPGRADE_TYPE = "UpgradeType";
  public static final String OPERATION_NAME = "NameOfOperation";
  public static final String OPTIMIZER_DESC = "OptimizerDescription";

  // tags/props for the Encryption step
  public static final String ENCRYPT_STEP_TABLE_NAME = "TableNameToEncrypt";  
  public static final String ENCRYPT_STEP_COLUMNS_TO_ENCRYPT = "ColumnsToEncrypt";
  public static final String ENCRYPT_STEP_COLUMNS_TO_DECRYPT = "ColumnsToDecrypt";
  public static final String ENCRYPT_STEP_SELECT_STATEMENT   = "SelectStatement";
  public static final String ENCRYPT_STEP_UPDATE_STATEMENT   = "UpdateStatement";
  public static final String ENCRYPT_STEP_SIZE_OF_UPDATE_CHUNK = "SizeOfUpdateChunk";
  public static final String ENCRYPT_STEP_ROWS_AFFECTED = "RowsAffected";
  /**
   * Unlike the String keys around it, this is a ProfilerTag; ENCRYPT_COLUMN_NAME and the generic
   * COUNT, SUM, SUMSQR and MAX keys follow it in the same group.
   */
  public static final ProfilerTag ENCRYPT_COLUMN_STATISTICS = new ProfilerTag("ColumnStatistics");
  public static final String ENCRYPT_COLUMN_NAME = "ColumnName";
  /**
   * These four keys have plain one-word values with no encryption wording, unlike
   * ENCRYPT_COLUMN_NAME, so any new key valued Count, Sum, SumSqr or Max would share a value with
   * them.
   */
  public static final String COUNT = "Count";
  public static final String SUM = "Sum";
  public static final String SUMSQR = "SumSqr";
  public static final String MAX   = "Max";
  public static final ProfilerTag ENCRYPT_CHUNK_TAG = new ProfilerTag("EncryptChunk");
  public static final String ENCRYPT_CHUNK_SIZE_OF_CHUNK = "SizeOfChunk";
  
  /**
   * The step tag and the six keys after it form one group; STEP_REASON is the only key in it whose
   * value lacks the step wording.
   */
  public static final ProfilerTag EXECUTE_STEP = new ProfilerTag("ExecuteStep");
  public static final String STEP_NAME = "NameOfStep";
  public static final String STEP_NUMBER = "NumOfStep";
  public static final String STEP_TABLE_NAME = "TableNameInStep";
  public static final String STEP_COLUMN_NAME = "ColumnNameInStep";
  public static final String STEP_OTHER_INFO = "OtherInfoInStep";
  public static final String STEP_REASON = "Reason";

  /**
   * A tag that represents a phase during the upgrade.
   */
  public static final ProfilerTag PHASE_TAG = new ProfilerTag ("UpgraderPhase");
  /** the typecode for the current upgrade phase */
  public static final String PHASE_TYPECODE = "TypecodeOfUpgradePhase";
  
  // information about file mismatches that were found
  public static final ProfilerTag LOG_FILE_MISMATCH_INFO_TAG = new ProfilerTag ("LogFileMismatchInfo");
  public static final String FILE_MISMATCH_FILE_NAME_PROP_PREFIX = "Filename";
  public static final String FILE_MISMATCH_MESSAGE_PROP_PREFIX = "Message";
  
  public static final ProfilerTag EXECUTE_VERSION_ACTION = new ProfilerTag("ExecuteVersionAction");
  public static final String VERSION_ACTION_NAME="NameOfVersionAction";
  public static final String VERSION_ACTION_DESCRIPTION="DescriptionOfVersionAction";

  
  /**
   * The sequence, table and column operation tags have no String keys declared next to them.
   */
  public static final ProfilerTag SEQUENCE_OPERATION = new ProfilerTag("SequenceOperation");  

  public static final ProfilerTag TABLE_OPERATION = new ProfilerTag("TableOperation");  

  public static final ProfilerTag COLUMN_OPERATION = new ProfilerTag("ColumnOperation");

  public static final ProfilerTag UPDATE_STATS_SKIPPED_TAG = new ProfilerTag("UpdateStatsSkipped");
  public static final String STATS_SQL= "StatisticsSQL";
  
  /**
   * The upgrade-configuration tag stands alone, with no keys grouped directly after it.
   */
  public static final ProfilerTag UPGRADE_CONFIGURATION_TAG = new ProfilerTag("UpgradeConfig");
  
  /**
   * The database parameter constants run from set to header to row to column, each level with its
   * own tag; the set has two keys, the header and the column one each, and the row none.
   */
  public static final ProfilerTag DATABASE_PARAMETER_SET_TAG = new ProfilerTag("DatabaseParameterSet");
  public static final String DATABASE_PARAMETER_SET_NAME = "DatabaseParameterSetName";
  public static final String DATABASE_PARAMETER_SET_UPGRADE_CONFIG = "DatabaseParameterSetUpgrade";
  public static final ProfilerTag DATABASE_PARAMETER_HEADER_TAG = new ProfilerTag("DatabaseParameterHeader");
  public static final String DATABASE_PARAMETER_HEADER_NAME = "DatabaseParameterHeaderName";
  public static final ProfilerTag DATABASE_PARAMETER_ROW_TAG = new ProfilerTag("DatabaseParameterRow");
  public static final ProfilerTag DATABASE_PARAMETER_COL_TAG = new ProfilerTag("DatabaseParameterCol");
  public static final String DATABASE_PARAMETER_COL_VALUE = "DatabaseParameterColValue";

  // information about the schema diff step
  public static final ProfilerTag DIFF_SCHEMA_TAG = new ProfilerTag("DiffSchema");
  /**
   * The schema-diff and typelist-diff tags close the interface and, like the operation tags, have
   * no keys of their own.
   */
  public static final ProfilerTag DIFF_TYPELISTS_TAG = new ProfilerTag("DiffTypelists");
}
