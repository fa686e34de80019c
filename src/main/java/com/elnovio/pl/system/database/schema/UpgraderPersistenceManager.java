/*
 * Records what the database reports about its storage and parameter sets during an upgrade, either
 * in upgrade tables or in the profiler. persistDatabaseStorageInfo reads the storage sets first.
 * Then, in one transaction, it inserts a parent row for each typed set, followed by that set's
 * column rows and its cell-value rows. newInsert builds every row, so each one carries a generated
 * key and a prefixed public ID. persistDatabaseParameters walks the parameter sets and pushes
 * nested profiler frames instead of writing rows. Both paths look up the database on each call,
 * and newInsert needs an active UpgraderContext.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.bundle.KeyRange;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.query.InsertBuilder;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;
import entity.UpgradeDBStorageSet;
import entity.UpgradeDBStorageSetColumn;
import entity.UpgradeDBStorageSetResult;

import gw.api.database.DatabaseParameterSet;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Arrays;
import java.util.Date;

import typekey.UpgradeDBStorageSetType;

/**
 * Writes the upgrader's record of database storage sets, one insert per row, and records the
 * database parameter sets in the profiler of the running upgrade phase. Each row's public ID is
 * the instrumentation prefix, a colon and the key value, so key 42 gives "<prefix>:42".
 */
public class UpgraderPersistenceManager
{
  /**
   * Tag under which the storage-info transaction runs, together with the operation name passed
   * alongside it.
   */
  private static final ProfilerTag PERSISTENCE_PROFILER_TAG = new ProfilerTag("UpgraderPersistence");
  private final UpgraderContext _context;

  /**
   * Leaves the context null; newInsert takes the public-ID prefix from the active context, not
   * from this field.
   */
  public UpgraderPersistenceManager()
  {
    this(null);
  }

  public UpgraderPersistenceManager(UpgraderContext upgraderContext)
  {
    _context = upgraderContext;
  }

  /**
   * Storage sets are read before the inserts run, and all inserts then run in one transaction.
   * afterUpgrade picks the key source and is also stored on each storage set row.
   */
  public void persistDatabaseStorageInfo(Key instanceID, final boolean afterUpgrade)
  {
    // Read once, outside the transaction, so the loop below only writes.
    DatabaseParameterSet[] storageSets = getDatabase().getDBSupport().getDatabaseParametersSupport().getDatabaseStorageSetsForUpgrade(new DatabaseStorageHelper());
    // Taken once so every storage set row written by this call gets the same time.
    final Date currentTime = PLDependencies.getSystemClock().getDateTime();

    UpgradeOperationUtil.executeInTransaction(() -> {
        for (DatabaseParameterSet storageSet : storageSets)
        {
          UpgradeDBStorageSetType storageSetType = storageSet.getStorageSetType();
          //todo: either figure out how this is possible or figure out how this can be changed to an assertion
          if (storageSetType != null)
          {
            // The key is drawn first because it is both this row's ID and the foreign key that its
            // column and result rows point to.
            Key setKey = UpgradeKeyGenerator.getNextKey(UpgradeDBStorageSet.TYPE.get());
            InsertBuilder insert = newInsert(UpgradeDBStorageSet.TYPE.get(), setKey);
            insert.mapColumn(UpgradeDBStorageSet.UPGRADEDBSTORAGESETTYPE_PROP.get(), storageSetType);
            insert.mapColumn(UpgradeDBStorageSet.NAME_PROP.get(), storageSet.getName());
            insert.mapColumn(UpgradeDBStorageSet.TIMETAKEN_PROP.get(), currentTime);
            insert.mapColumn(UpgradeDBStorageSet.AFTERUPGRADE_PROP.get(), afterUpgrade);
            insert.mapColumn(UpgradeDBStorageSet.UPGRADEINSTANCE_PROP.get(), instanceID);
            insert.execute();

            // The children link to setKey, so the parent row must be inserted before them.
            persistUpgradeDatabaseStorageSetColumns(setKey, storageSet);
            persistUpgradeDatabaseStorageSetResults(setKey, storageSet, afterUpgrade);
          }
        }
      }, PERSISTENCE_PROFILER_TAG, "persistDatabaseStorageInfo");
  }

  private void persistUpgradeDatabaseStorageSetColumns(Key upgradeDbStorageSetKey, DatabaseParameterSet storageSet)
  {
    // The key-column and compare-column index arrays index into attributeNames, and an index
    // outside it throws ArrayIndexOutOfBoundsException. A null index array leaves every flag
    // false; for example, 3 attributes with keyColumns {0} give the flags true, false, false.
    String[] attributeNames = storageSet.getAttributeNames();
    int[] keyColumns = storageSet.getKeyColumns();
    boolean[] keyColumnFlags = new boolean[attributeNames.length];
    Arrays.fill(keyColumnFlags, false);
    if ( keyColumns != null )
    {
      for (int keyColumn : keyColumns) {
        keyColumnFlags[keyColumn] = true;
      }
    }
    GWJdbcType[] classes = storageSet.getClasses();

    int[] compareColumns = storageSet.getCompareColumns();
    boolean[] compareColumnsFlags = new boolean[attributeNames.length];
    Arrays.fill(compareColumnsFlags, false);

    if ( compareColumns != null )
    {
      for (int compareColumn : compareColumns) {
        compareColumnsFlags[compareColumn] = true;
      }
    }
    // Classes are read by the same index as the attribute names below.
    assert attributeNames.length == classes.length;

    // One row per attribute, and COLUMNORDER keeps the attribute's position so the set can be
    // rebuilt in order.
    for (int ctr = 0; ctr < attributeNames.length; ctr++)
    {
      InsertBuilder insert = newInsert(UpgradeDBStorageSetColumn.TYPE.get(), UpgradeKeyGenerator.getNextKey(UpgradeDBStorageSetColumn.TYPE.get()));
      insert.mapColumn(UpgradeDBStorageSetColumn.UPGRADEDBSTORAGESET_PROP.get(), upgradeDbStorageSetKey);
      insert.mapColumn(UpgradeDBStorageSetColumn.COLUMNNAME_PROP.get(), attributeNames[ctr]);
      insert.mapColumn(UpgradeDBStorageSetColumn.COLUMNORDER_PROP.get(), ctr);
      // Stores the name of the Java class of the JDBC type object at this position.
      insert.mapColumn(UpgradeDBStorageSetColumn.COLUMNCLASS_PROP.get(), classes[ctr].getClass().getName());
      insert.mapColumn(UpgradeDBStorageSetColumn.KEYCOLUMN_PROP.get(), keyColumnFlags[ctr]);
      insert.mapColumn(UpgradeDBStorageSetColumn.COMPARECOLUMN_PROP.get(), compareColumnsFlags[ctr]);
      insert.execute();
    }
  }

  private void persistUpgradeDatabaseStorageSetResults(Key upgradeDbStorageSetKey, DatabaseParameterSet storageSet, boolean afterUpgrade)
  {
    // Only after the upgrade are keys reserved as one block; before it, each cell draws its key
    // singly.
    KeyRange keyRange = null;
    String[][] values = storageSet.getAttributeValuesAsStrings();
    if (afterUpgrade && values.length > 0) {
      // The block is sized from the first row's width, so 3 rows of 4 values reserve 12 keys, one
      // for each result row inserted below. An empty value array skips the reservation, and the
      // loops then insert nothing.
      keyRange = UpgradeKeyGenerator.getKeyBlock(UpgradeDBStorageSetResult.TYPE.get(), values.length * values[0].length);
    }
    for (int rownum = 0; rownum < values.length; rownum++)
    {
      String[] value = values[rownum];
      for (int colnum = 0; colnum < value.length; colnum++)
      {
        // keyRange is set here when afterUpgrade is true, because a row exists.
        Key nextKey = afterUpgrade
            ? new Key(UpgradeDBStorageSetResult.TYPE.get(), keyRange.getNext())
            : UpgradeKeyGenerator.getNextKey(UpgradeDBStorageSetResult.TYPE.get());
        // One result row per cell, addressed by its row and column order.
        InsertBuilder insert = newInsert(UpgradeDBStorageSetResult.TYPE.get(), nextKey);
        insert.mapColumn(UpgradeDBStorageSetResult.UPGRADEDBSTORAGESET_PROP.get(), upgradeDbStorageSetKey);
        insert.mapColumn(UpgradeDBStorageSetResult.ROWORDER_PROP.get(), rownum);
        insert.mapColumn(UpgradeDBStorageSetResult.COLUMNORDER_PROP.get(), colnum);
        insert.mapColumn(UpgradeDBStorageSetResult.VALUE_PROP.get(), value[colnum]);
        insert.execute();
      }
    }
  }

  /**
   * Sets the ID and public ID that every upgrade row needs; the caller maps the remaining columns
   * and executes the insert.
   */
  private static InsertBuilder newInsert(IEntityType type, Key key)
  {
    InsertBuilder insert = new InsertBuilder(type);
    // ID_DYNPROP and PUBLICID_DYNPROP are resolved for the given entity type, so one helper serves
    // all three row types.
    insert.mapColumn(KeyableBean.ID_DYNPROP.get(type), key);
    insert.mapColumn(KeyableBean.PUBLICID_DYNPROP.get(type),
        UpgraderContext.getActiveContext().getInstrumentation().getPublicIdPrefix() + ":" + key.getValue());
    return insert;
  }

  /**
   * Records every database parameter set, then the upgrade configuration, as profiler frames of the
   * current phase: a set frame holding its header frames and its row frames, each row holding one
   * column frame per value. The upgrade report reads them back from the profiler data.
   */
  public void persistDatabaseParameters()
  {
    DatabaseParametersSupport parametersSupport = getDatabase().getDBSupport().getDatabaseParametersSupport();
    for (DatabaseParameterSet dbParameterSet : parametersSupport.getDatabaseParameterSets())
    {
      recordDatabaseParameterSet(dbParameterSet, false);
    }
    // The upgrade configuration goes last and is the only set flagged with the upgrade-config
    // property.
    recordDatabaseParameterSet(parametersSupport.getDatabaseConfigUpgradeSettings(), true);
  }

  private void recordDatabaseParameterSet(DatabaseParameterSet dbParameterSet, boolean upgradeConfiguration)
  {
    // Set and row frames are popped in finally blocks, so a failure while reading values doesn't
    // leave them on the profiler stack. Header and column frames are popped right after their one
    // property is set.
    ProfilerFrame setFrame = Profiler.push(UpgradeProfilerConstants.DATABASE_PARAMETER_SET_TAG);
    try
    {
      setFrame.setPropertyValue(UpgradeProfilerConstants.DATABASE_PARAMETER_SET_NAME, dbParameterSet.getName());
      if (upgradeConfiguration)
      {
        setFrame.setProperty(UpgradeProfilerConstants.DATABASE_PARAMETER_SET_UPGRADE_CONFIG);
      }
      // Header frames come before row frames, so the column names precede the values inside the
      // set frame.
      for (String attributeName : dbParameterSet.getAttributeNames())
      {
        ProfilerFrame headerFrame = Profiler.push(UpgradeProfilerConstants.DATABASE_PARAMETER_HEADER_TAG);
        headerFrame.setPropertyValue(UpgradeProfilerConstants.DATABASE_PARAMETER_HEADER_NAME, attributeName);
        Profiler.pop(headerFrame);
      }
      for (String[] values : dbParameterSet.getAttributeValuesAsStrings())
      {
        ProfilerFrame rowFrame = Profiler.push(UpgradeProfilerConstants.DATABASE_PARAMETER_ROW_TAG);
        try
        {
          // Each value becomes a column frame in row order, matching the header frames by
          // position.
          for (String value : values)
          {
            ProfilerFrame colFrame = Profiler.push(UpgradeProfilerConstants.DATABASE_PARAMETER_COL_TAG);
            colFrame.setPropertyValue(UpgradeProfilerConstants.DATABASE_PARAMETER_COL_VALUE, value);
            Profiler.pop(colFrame);
          }
        }
        finally
        {
          Profiler.pop(rowFrame);
        }
      }
    }
    finally
    {
      Profiler.pop(setFrame);
    }
  }

  /**
   * Fetched fresh on each call rather than held in a field.
   */
  private Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

}
