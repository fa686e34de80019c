/*
 * Declares the database-side view of the data model: lookups for regular, abstract, staging and
 * typelist tables, sequences and stored procedures, plus consistency checking, data distribution,
 * loader and unloader support, and bulk date shifting. It also acts as a SafeOrderHandler and a
 * DatabaseInfoSource, so callers that need only safe bean ordering or database information can
 * hold it through those narrower types. Consistency checks can be run through three entry points
 * of growing detail. They can also be listed without running, filtered by table and type, looked
 * up singly by fingerprint, or reset.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBSequence;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DataModelUnloaderSupport;
import com.elnovio.pl.system.database.datamodel.IndexPair;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.datadistribution.CustomDataDistributionRequest;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistRunParms;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionSupport;
import com.elnovio.pl.system.database.datamodel.loader.DataModelLoaderSupport;

import entity.DatabaseDataDist;

import gw.api.database.ConsistencyCheck;
import gw.api.database.DatabaseRow;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;

import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.ConsistencyCheckType;
import typekey.DataDistributionType;

public interface DataModel extends SafeOrderHandler, DatabaseInfoSource
{
  /**
   * Message texts for four rules relating the group, user and queue IDs of assigned and unassigned
   * objects.
   */
  public static final String ASSIGNED_OBJECTS_SHOULD_NOT_HAVE_NULL_GROUP_OR_USER_AND_QUEUE_IDS = "Assigned objects should not have null group IDs or null user and queue IDs";
  public static final String OBJECTS_ASSIGNED_TO_QUEUE_OR_MANUAL_SHOULD_NOT_HAVE_NULL_GROUP_ID = "Objects assigned to the queue or under manual assignment should not have a null group ID.";
  public static final String ASSIGNED_OBJECTS_SHOULD_NOT_HAVE_NON_NULL_USER_AND_QUEUE_IDS = "Assigned objects should not have both a non null user ID and a non null queue ID";
  public static final String UNASSIGNED_OBJECTS_SHOULD_NOT_HAVE_NONNULL_GROUP_OR_USER_OR_QUEUE_IDS = "Unassigned objects should not have non-null group, user or queue IDs.";
  /**
   * Row-number and LUWID column names, kept as constants so every user spells them the same way.
   */
  public static final String ROW_NUMBER_COLUMN_NAME = "RowNumber";
  public static final String LUWID_COLUMN_NAME = "LUWID";

  /**
   * Column lengths for staging tables: 64 for the LUWID column, 50 each for the subtype and
   * typekey columns.
   */
  public static final int LUWID_STAGING_COLUMN_LENGTH = 64;
  public static final int SUBTYPE_STAGING_COLUMN_LENGTH = 50;
  public static final int TYPEKEY_STAGING_COLUMN_LENGTH = 50;

  /**
   * Setting key for the checker thread count, with one as its default value.
   */
  public static final String CHECKER_THREADS = "checker.threads";
  public static final int CHECKER_DEFAULT_THREADS = 1;

  /**
   * Progress and summary texts for a consistency run.
   */
  public static final String CHECKING_DATABASE_CONSISTENCY = "Checking database consistency";
  public static final String INCONSISTENCIES_FOUND = "Inconsistencies found in the database";

  /**
   * Runs the consistency checks with no table or check-type restriction and returns the results;
   * logTimings controls whether timings are logged.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency( final boolean logTimings );

  /**
   * Narrows the run to the given tables and check types.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency( final boolean logTimings,
                                                              final AbstractDBTable[] checkSpecificTables,
                                                              final Set<ConsistencyCheckType> consistencyChecksToPerform,
                                                              final String bundle );

  /**
   * Adds an explicit thread count, which a caller can take from getNumDBCheckerThreads.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency( final boolean logTimings,
                                                              final AbstractDBTable[] checkSpecificTables,
                                                              final Set<ConsistencyCheckType> consistencyChecksToPerform,
                                                              final String bundleName,
                                                              final int numThreads );

  /**
   * Lists checks without running them, filtered by table and check type; the overloads below take
   * no filter, or one table name and one type.
   */
  public List<ConsistencyCheck> getConsistencyChecks( final AbstractDBTable[] dbTables,
                                                      final Set<ConsistencyCheckType> checkTypes );

  public List<ConsistencyCheck> getConsistencyChecks();

  public List<ConsistencyCheck> getConsistencyChecks( final String tableToCheck, final ConsistencyCheckType ccTypeToCheck );

  /**
   * Picks a single check for a table and type by its fingerprint string.
   */
  public ConsistencyCheck getConsistencyCheck( final String tableToCheck, final ConsistencyCheckType ccTypeToCheck, final String fingerprint );

  public void resetConsistencyChecks();

  /**
   * Schema-level checks come back as a Set, so duplicates are not kept, unlike the List results
   * above.
   */
  public Set<ConsistencyCheck> getSchemaConsistencyChecks();

  /**
   * Re-declared from SafeOrderHandler; the result is an array of bean lists, one sublist per array
   * slot.
   */
  @Override
  public List[] buildSafelyOrderedSparseSubListsOfBeans( final List beans );

  /**
   * @return list of regular database tables.
   */
  public DBTable[] getDBTables();

  /**
   * @return all abstract database tables.
   */
  public AbstractDBTable[] getAbstractDBTables();

  // --
  // Map by name.
  // --
  public Map<String, AbstractDBTable> getAbstractDBTablesByName();

  /**
   * @return list of database sequences.
   */
  public DBSequence[] getDBSequences();

  /**
   * Stored procedures come back as a map keyed by string, not as an array like the tables and
   * sequences.
   */
  public Map<String, DBStoredProcedure> getDBStoredProcedures();

  public DBTypeListTable[] getDBTypeListTables();

  /**
   * A typelist table can be found either from the typelist itself or from its table name.
   */
  public DBTypeListTable getDBTypeListTable( final ITypeList typelist );

  public DBTypeListTable getDBTypeListTableByTableName( final String typelistTableName );

  /**
   * Entity tables and staging tables are both found by entity type; regular tables can also be
   * found by name.
   */
  public DBTable getDBTable( final IEntityType entityType );

  public DBStagingTable getDBStagingTable( final IEntityType entityType );

  public DBTable getDBTableByName( final String tableName );

  /**
   * Builds a data distribution entity from the given typelist columns, per-table custom requests
   * grouped by distribution type, and run parameters.
   */
  public DatabaseDataDist generateDataDistribution( final ITypeList[] typeListColumns,
                                                    final Map<AbstractTable, Map<DataDistributionType, List<CustomDataDistributionRequest>>> customRequests,
                                                    final DataDistRunParms runParms );
  /**
   * Returns a DatabaseRow array of column counts and row sizes, leaving out the entity types in
   * skipTypes.
   */
  public DatabaseRow[] calculateDatabaseNumColumnsAndRowSizes( final Set<IEntityType> skipTypes );

  /**
   * @return list of staging tables.
   */
  public List<DBStagingTable> getDBStagingTables();

  // zone staging tables
  public List<DBStagingTable> getDBZoneStagingTables();

  /**
   * @return all staging tables mapped by name.
   */
  public Map<String, DBStagingTable> getDBStagingTablesByName();

  public void populateMaxKeyTable();

  // ------- Data Model loader support ------------------------------------------------------------
  public DataModelLoaderSupport getDataModelLoaderSupport();

  // ------- Data Model unloader support ------------------------------------------------------------
  public DataModelUnloaderSupport getDataModelUnloaderSupport();

  // ------- Data distribution support ------------------------------------------------------------
  public DataDistributionSupport getDataDistributionSupport();

  // ------- Analysis for Index Modification
  public List<IndexPair> buildIndexPairs( final TableSchema tableSchema,
                                          final DBColumnBasedIndex[] dbIndexes );

  /**
   * advanceAllDates shifts every date column by numDays, while advanceSpecifiedDates limits the
   * shift to the given date-time properties; both take the same categorySpec int.
   */
  public void advanceAllDates( final int numDays, final int categorySpec );

  public void advanceSpecifiedDates( final IEntityPropertyInfo[] dateTimeColumns,
                                     final int numDays,
                                     final int categorySpec );

  public void clearLoadHistoryTables();

  public int getOrderingSafeTypeIndex( final IEntityType type );

  public void initEncryptedColumnRegistry();

  /**
   * Thread count for consistency checking, in a form that can be passed as numThreads to the
   * five-argument checkDatabaseConsistency.
   */
  public int getNumDBCheckerThreads();
}
