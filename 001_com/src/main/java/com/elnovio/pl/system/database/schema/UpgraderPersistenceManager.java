package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.KeyRange;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.InsertValues;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.UpgradeDBStorageSetType;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterPair;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterRow;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetResult;
import com.elnovio.util.GWRunnable;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.DataTypes;
import gw.datatype.IPersistentDataType;
import gw.datatype.GWJdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Arrays;
import java.util.Date;

/**
 * Writes the upgrader's record of database storage sets and parameters, one insert per row. Each
 * row's public ID is the instrumentation prefix, a colon and the key value, so key 42 gives
 * "<prefix>:42".
 */
public class UpgraderPersistenceManager
{
  private final UpgraderContext _context;

  public UpgraderPersistenceManager(UpgraderContext upgraderContext)
  {
    _context = upgraderContext;
  }

  /**
   * Storage sets are read before the inserts run, and all inserts then go through the context's
   * execute. afterUpgrade picks the key source and is also stored on each storage set row.
   */
  public void persistDatabaseStorageInfo(Key instanceID, final boolean afterUpgrade)
  {
    DatabaseParameterSet[] storageSets = getDatabase().getDBSupport().getDatabaseParametersSupport().getDatabaseStorageSetsForUpgrade(new DatabaseStorageHelper());
    final Date currentTime = PLDependencies.getSystemClock().getDateTime();

        _context.execute(new GWRunnable()
    {
      public void run()
      {
        for (DatabaseParameterSet storageSet : storageSets)
        {
          // A set without a storage set type is skipped, together with its columns and results.
          UpgradeDBStorageSetType storageSetType = storageSet.getStorageSetType();
          //todo: either figure out how this is possible or figure out how this can be changed to an assertion
          if (storageSetType != null)
          {
            InsertValues insert = new InsertValues(UpgradeDBStorageSet.TYPE.get());
            Key nextKey = _context.getNextKey(UpgradeDBStorageSet.TYPE.get(), afterUpgrade);
            insert.addId(nextKey);
            insert.addPublicId( _context.getInstrumentation().getPublicIdPrefix() + ":" + Integer.toString(nextKey.getValue()));
            insert.addPair(UpgradeDBStorageSet.UPGRADEDBSTORAGESETTYPE_PROP.get(), storageSetType);
            insert.addPair(UpgradeDBStorageSet.NAME_PROP.get(), storageSet.getName());
            insert.addPair(UpgradeDBStorageSet.TIMETAKEN_PROP.get(), currentTime);
            insert.addPair(UpgradeDBStorageSet.AFTERUPGRADE_PROP.get(), afterUpgrade);
            insert.addPair(UpgradeDBStorageSet.UPGRADEINSTANCE_PROP.get(), instanceID);
            insert.executeInsert();

            // The children link to nextKey, so the parent row must be inserted before them.
            persistUpgradeDatabaseStorageSetColumns(nextKey, storageSet, afterUpgrade);
            persistUpgradeDatabaseStorageSetResults(nextKey, storageSet, afterUpgrade);
          }
        }
      }
    });

  }

  private void persistUpgradeDatabaseStorageSetColumns(Key upgradeDbStorageSetKey, DatabaseParameterSet storageSet, boolean afterUpgrade)
  {
    String[] attributeNames = storageSet.getAttributeNames();
    int[] keyColumns = storageSet.getKeyColumns();
    // The flag arrays are indexed like attributeNames, so every key and compare index must lie in
    // [0, attributeNames.length). A null index array leaves all flags false.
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
    // This is checked only when assertions are enabled. classes must have at least as many entries
    // as attributeNames, or the loop fails with an index error.
    assert attributeNames.length == classes.length;

    for (int ctr = 0; ctr < attributeNames.length; ctr++)
    {
      InsertValues insert = new InsertValues(UpgradeDBStorageSetColumn.TYPE.get());
      Key nextKey = _context.getNextKey(UpgradeDBStorageSetColumn.TYPE.get(), afterUpgrade);
      insert.addId(nextKey);
      insert.addPublicId( _context.getInstrumentation().getPublicIdPrefix() + ":" + Integer.toString(nextKey.getValue()));
      insert.addPair(UpgradeDBStorageSetColumn.UPGRADEDBSTORAGESET_PROP.get(), upgradeDbStorageSetKey);
      insert.addPair(UpgradeDBStorageSetColumn.COLUMNNAME_PROP.get(), attributeNames[ctr]);
      // The position is stored so that the column order can be rebuilt from the rows.
      insert.addPair(UpgradeDBStorageSetColumn.COLUMNORDER_PROP.get(), ctr);
      insert.addPair(UpgradeDBStorageSetColumn.COLUMNCLASS_PROP.get(), classes[ctr].getClass().getName());
      insert.addPair(UpgradeDBStorageSetColumn.KEYCOLUMN_PROP.get(), keyColumnFlags[ctr]);
      insert.addPair(UpgradeDBStorageSetColumn.COMPARECOLUMN_PROP.get(), compareColumnsFlags[ctr]);

      insert.executeInsert();
    }
  }

    private void persistUpgradeDatabaseStorageSetResults(Key upgradeDbStorageSetKey, DatabaseParameterSet storageSet, boolean afterUpgrade)
  {
    // keyRange stays null when values is empty, but then the loops never run, so it is never read.
    KeyRange keyRange = null;
    String[][] values = storageSet.getAttributeValuesAsStrings();
    if (afterUpgrade && values.length > 0) {
        // One block is reserved for the whole grid, sized from row 0, so all rows are expected to
        // have equal length. For example, 3 rows of 4 values reserve 12 keys.
        int numberOfKeysNeeded = values.length * values[0].length;
        keyRange = _context.getKeyBlock(UpgradeDBStorageSetResult.TYPE.get(), numberOfKeysNeeded, true);
    }
    for (int rownum = 0; rownum < values.length; rownum++)
    {
      String[] value = values[rownum];
      for (int colnum = 0; colnum < value.length; colnum++)
      {
        InsertValues insert = new InsertValues(UpgradeDBStorageSetResult.TYPE.get());
          Key nextKey;
          // keyRange is set here, because afterUpgrade is true and a row exists.
          if (afterUpgrade) {
              nextKey = new Key(UpgradeDBStorageSetResult.TYPE.get(), keyRange.getNext());
          }
          else {
              nextKey = _context.getNextKey(UpgradeDBStorageSetResult.TYPE.get(), afterUpgrade);
          }
        insert.addId(nextKey);
        insert.addPublicId( _context.getInstrumentation().getPublicIdPrefix()+ ":" + Integer.toString(nextKey.getValue()));
        insert.addPair(UpgradeDBStorageSetResult.UPGRADEDBSTORAGESET_PROP.get(), upgradeDbStorageSetKey);
        insert.addPair(UpgradeDBStorageSetResult.ROWORDER_PROP.get(), rownum);
        insert.addPair(UpgradeDBStorageSetResult.COLUMNORDER_PROP.get(), colnum);
        insert.addPair(UpgradeDBStorageSetResult.VALUE_PROP.get(), value[colnum]);
        insert.executeInsert();
      }
    }
  }


    /**
     * Parameter sets, rows and pairs always take keys with afterUpgrade false.
     */
    public void persistDatabaseParameters(Key instanceID)
    {
        final DatabaseParameterSet[] dbParameterSets = getDatabase().getDBSupport().getDatabaseParametersSupport().getDatabaseParameterSets();
        _context.execute(new GWRunnable()
        {
            public void run()
            {
                for (DatabaseParameterSet dbParameterSet : dbParameterSets)
                {
                    InsertValues insert = new InsertValues(UpgradeDBParameterSet.TYPE.get());
                    Key nextKey = _context.getNextKey(UpgradeDBParameterSet.TYPE.get(), false);
                    insert.addId(nextKey);
                    insert.addPublicId( _context.getInstrumentation().getPublicIdPrefix() + ":" + Integer.toString(nextKey.getValue()));
                    insert.addPair(UpgradeDBParameterSet.NAME_PROP.get(), dbParameterSet.getName());
                    insert.addPair(UpgradeDBParameterSet.UPGRADEINSTANCE_PROP.get(), instanceID);
                    insert.executeInsert();

                    persistDatabaseParameterRow(nextKey, dbParameterSet);
                }
            }
        });
    }

    /**
     * Writes one parameter row per value row, and each row is followed by its name/value pairs.
     */
    private void persistDatabaseParameterRow(Key parameterSetKey, DatabaseParameterSet dbParameterSet)
    {
        String[][] attributeValues = dbParameterSet.getAttributeValuesAsStrings();
        for (String[] values : attributeValues)
        {
            String[] attributeNames = dbParameterSet.getAttributeNames();
            // The pairs loop indexes values by the attribute names, so a shorter value row throws
            // even when assertions are off.
            assert values.length == attributeNames.length;

            InsertValues insert = new InsertValues(UpgradeDBParameterRow.TYPE.get());
            Key nextKey = _context.getNextKey(UpgradeDBParameterRow.TYPE.get(), false);
            insert.addId(nextKey);
            insert.addPublicId( _context.getInstrumentation().getPublicIdPrefix() + ":" + Integer.toString(nextKey.getValue()));
            insert.addPair(UpgradeDBParameterRow.PARAMETERSET_PROP.get(), parameterSetKey);
            insert.executeInsert();

            persistParameterPairs(nextKey, attributeNames, values);

        }
    }

    /**
     * Writes one pair per attribute name, linked to the given parameter row.
     */
    private void persistParameterPairs(Key parameterRowKey, String[] attributeNames, Object[] values)
    {
        IEntityType entityType = UpgradeDBParameterPair.TYPE.get();
        ILinkPropertyInfo parameterRowPropertyInfo = UpgradeDBParameterPair.PARAMETERROW_PROP.get();
        IColumnPropertyInfo NameColPropertyInfo = UpgradeDBParameterPair.NAME_PROP.get();
        IColumnPropertyInfo valueColPropertyInfo = UpgradeDBParameterPair.VALUE_PROP.get();
        IPersistentDataType dataType = DataTypes.get(valueColPropertyInfo).asPersistentDataType();
        for (int nameCtr = 0; nameCtr < attributeNames.length; nameCtr++)
        {
            InsertValues insert = new InsertValues(entityType);
            Key nextKey = _context.getNextKey(entityType, false);
            insert.addId(nextKey);
            insert.addPublicId( _context.getInstrumentation().getPublicIdPrefix() + ":" + Integer.toString(nextKey.getValue()));
            insert.addPair(parameterRowPropertyInfo, parameterRowKey);
            insert.addPair(NameColPropertyInfo, attributeNames[nameCtr]);
            Object value = values[nameCtr];
            // Truncate values that do not fit the value column
            if (dataType.hasLength())
            {
                assert value instanceof String;
                if (((String) value).length() > dataType.getLength())
                {
                    value = ((String) value).substring(0, dataType.getLength());
                }
            }
            insert.addPair(valueColPropertyInfo, value);
            insert.executeInsert();
        }
    }

    private Database getDatabase()
    {
        return DatabaseDependencies.getDatabase();
    }

}
