/*
 * Runs before a database upgrade to build the Jurisdiction typelist table out of the State
 * typelist table, and to check beforehand that existing references can be carried over. execute
 * does the copy only when the Jurisdiction table is absent, then rekeys it. The version check
 * scans every persistent entity property whose type can take a Jurisdiction, plus any (table,
 * column) pairs registered with addRefColumnToCheck. For each column it joins to the State table
 * to read the distinct State typecodes in use, and reports those that have no Jurisdiction
 * counterpart. The registered pairs live in the outer instance, so they must be added before the
 * check runs.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeInsertSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import typekey.Jurisdiction;
import typekey.State;

/**
 * When the Jurisdiction typelist table does not exist yet, creates it and copies into it the State typelist rows whose
 * typecodes are also Jurisdiction typecodes, preserving the ID in each. This lets the fields converted to use
 * Jurisdiction instead of State point to the correct entries.
 *
 * The verification step reports an upgrade problem if there are references to State typecodes without a matching
 * Jurisdiction typecode in the database.
 */
public class PopulateJurisdictionTypelistVersionTrigger extends BeforeUpgradeVersionTrigger
{
  /**
   * Extra physical columns checked after the entity properties; pairs are not de-duplicated, so a
   * pair added twice is checked twice.
   */
  private List<Pair<String, String>> _additionalColumnsToCheck = new ArrayList<Pair<String, String>>();

  public PopulateJurisdictionTypelistVersionTrigger(int minorVersionWhenTriggerIsApplicable)
  {
    super(minorVersionWhenTriggerIsApplicable);
  }

  /**
   * Returns this so registrations can be chained; the table name goes straight to getTable, so it
   * must be the physical name including its prefix.
   */
  public PopulateJurisdictionTypelistVersionTrigger addRefColumnToCheck(String tableNameWithPrefix, String columnName)
  {
    _additionalColumnsToCheck.add(Pair.make(tableNameWithPrefix, columnName));
    return this;
  }

  @Override
  public void execute()
  {
    // The table name comes from the current data model, but exists() below asks the database as it
    // stands before the upgrade.
    DBTypeListTable jurisdictionTable = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTable(Jurisdiction.TYPE.get());
    IBeforeUpgradeTable jurisdictionTypelistTable = getTable(jurisdictionTable.getName());
    // An existing table is left untouched, so running the trigger again does not insert rows a
    // second time.
    if (!jurisdictionTypelistTable.exists())
    {
      TypeListTableMetadata typeListTableMetadata = TypeListTableMetadata.getInstance();
      // Creates the target table and sets up a copy whose source is the State typelist table.
      IBeforeUpgradeInsertSelectBuilder insertSelect = jurisdictionTypelistTable.create().insertSelect(getTable(DBTypeListTable.getTableName(State.TYPE.get())));
      // Only State rows whose typecode is also a Jurisdiction code are copied; for example, a
      // State row coded CA is copied only if Jurisdiction also has CA.
      insertSelect.getSourceRestriction().compareIn(typeListTableMetadata.getTypecodeColumn().getName(), getJurisdictionCodes());

      // After this, any typelist column still absent from the mapped set is handled by the loop
      // below.
      insertSelect.mapAllUnmappedColumns();
      Set<String> mappedColumns = insertSelect.getMappedTargetColumns();
      // For each typelist column that exists in the new table but is still unmapped: an L_ column
      // takes the source row's name column, and an S_ column is set to 0. A column matching
      // neither prefix stays unmapped.
      for (TypeListColumnMetadata column : typeListTableMetadata.getColumns())
      {
        IBeforeUpgradeColumn localizedColumn = jurisdictionTypelistTable.getColumn(column.getName());
        String name = localizedColumn.getName();
        if (localizedColumn.exists() && !mappedColumns.contains(name))
        {
          if (name.startsWith("L_"))
          {
            insertSelect.mapColumn(name, insertSelect.getSourceQueryableTable().getColumnRef(typeListTableMetadata.getNameColumn().getName()));
          }
          if (name.startsWith("S_"))
          {
            insertSelect.mapColumn(name, 0);
          }
        }
      }
      // The SQL is logged only when running under tests.
      insertSelect.withLogSQL(InitTab.isRunningTests()).execute();
      // Rekeying happens only on the path where the table was just created and filled with IDs
      // copied from State rows.
      jurisdictionTable.rekey();
    }
  }

  /**
   * Builds a new set from the codes of every Jurisdiction typekey; both the copy restriction and
   * each column check use it.
   */
  private static Set<String> getJurisdictionCodes()
  {
    return Sets.newHashSet(Iterables.transform(Jurisdiction.getAllTypeKeys(), new Function<Jurisdiction, String>(){
      @Override
      @Nullable
      public String apply(Jurisdiction jurisdiction)
      {
        return jurisdiction.getCode();
      }
    }));
  }

  @Override
  public BeforeUpgradeVersionCheck createVersionCheck()
  {
    // The check is built with the same minor version as the trigger, so both apply to the same
    // upgrade step.
    return new VersionCheck(getApplicableMinorVersion());
  }

  @Override
  public boolean hasVersionCheck()
  {
    return true;
  }

  /**
   * Filter hook for the version check; it accepts every candidate property here, so a subclass
   * overrides it to leave some out.
   */
  protected boolean checkRefProperty(IEntityPropertyInfo propertyInfo)
  {
    return true;
  }

  @Override
  public String getDescription()
  {
    return "Populates Jurisdiction typelist from State typelist preserving IDs. This is necessary so that the fields " +
           "converted to use Jurisdiction instead of State would point to correct entries.";
  }

  private class VersionCheck extends BeforeUpgradeVersionCheck
  {
    public VersionCheck(int minorVersionWhenTriggerIsApplicable)
    {
      super(minorVersionWhenTriggerIsApplicable);
    }

    @Override
    public void verifyUpgradability()
    {
      // Non-persistent entity types are skipped because they have no table whose rows could hold
      // references.
      Set<IEntityType> entities = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
      for (IEntityType entity : entities)
      {
        if (!InternalMethods.asIEntityTypeInternal(entity).isPersistent())
        {
          continue;
        }
        Iterator<IEntityPropertyInfo> iter = entity.getEntityProperties();
        while (iter.hasNext())
        {
          IEntityPropertyInfo property = iter.next();
          // A property is checked only if its type can take a Jurisdiction value and
          // checkRefProperty accepts it.
          if (TypeUtil.isNominallyOrStructurallyAssignable(Jurisdiction.TYPE.get(), property.getFeatureType()) &&
              checkRefProperty(property))
          {
              verifyUpgradability(property);
          }
        }
      }

      // Registered pairs are checked after all entity properties, using the same logic.
      for (Pair<String, String> pair : _additionalColumnsToCheck)
      {
        verifyUpgradability(pair.getFirst(), pair.getSecond());
      }
    }

    /**
     * Maps the property to its physical table and column names through the current data model,
     * then delegates to the name-based check.
     */
    private void verifyUpgradability(IEntityPropertyInfo ref)
    {
      DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
      DBTable dbTable = dataModel.getDBTable(ref.getOwnersType_Entity());
      String columnName = dbTable.getDBColumn(InternalMethods.asIEntityPropInfoInternal(ref).getColumnName()).getName();
      verifyUpgradability(dbTable.getName(), columnName);
    }

    /**
     * Subtracts the Jurisdiction codes from the State codes used in the column. For example, if
     * the used codes are {CA, ZZ} and Jurisdiction has {CA, NY}, then {ZZ} is reported. A problem
     * is recorded rather than thrown, so every column is still checked.
     */
    private void verifyUpgradability(String tableName, String columnName)
    {
      Set<String> usedStateCodes = getStateCodes(tableName, columnName);

      Set<String> jurisdictionCodes = getJurisdictionCodes();
      Set<String> notAvailableCodes = Sets.difference(usedStateCodes, jurisdictionCodes);


      if (!notAvailableCodes.isEmpty())
      {
        addVersionCheckProblem("The " + tableName + "." + columnName + "' column has references on " +
                                notAvailableCodes  + " typecodes, which do not have a matching Jurisdiction typecodes. "  +
                                "Please add the corresponding Jurisdiction typecodes.");
      }
    }

    /**
     * Returns an empty set when the table or the column does not yet exist in the database, so
     * that column reports nothing. Otherwise it joins State IDs to the column's values and groups
     * by typecode, giving each used code once.
     */
    private Set<String> getStateCodes(String tableName, String columnName)
    {
      DataModel dataModel = DatabaseDependencies.getDatabase().getDataModel();
      IBeforeUpgradeReadOnlyTable refTable = getTable(tableName);
      if (!refTable.exists())
      {
        return Collections.emptySet();
      }
      IBeforeUpgradeReadOnlyColumn refStateIdColumn = refTable.getColumn(columnName);
      if (!refStateIdColumn.exists())
      {
        return Collections.emptySet();
      }
      IBeforeUpgradeReadOnlyTable stateTable = getTable(dataModel.getDBTypeListTable(State.TYPE.get()).getName());
      TypeListTableMetadata typeListTableMetadata = TypeListTableMetadata.getInstance();
      IBeforeUpgradeReadOnlyColumn stateIdColumn = stateTable.getColumn(typeListTableMetadata.getIdColumn().getName());
      IBeforeUpgradeReadOnlyColumn stateTypecodeColumn = stateTable.getColumn(typeListTableMetadata.getTypecodeColumn().getName());
      IBeforeUpgradeSelectBuilder query = stateTable.query();
      query.join(stateIdColumn, refTable, refStateIdColumn);

      List<Object[]> data = query.groupBy(stateTypecodeColumn).withLogSQL(InitTab.isRunningTests()).read(stateTypecodeColumn);

      Set<String> stateCodes = new HashSet<String>();
      for (Object[] row : data)
      {
        // Index 0 is the typecode, the only column read.
        stateCodes.add((String)row[0]);
      }
      return stateCodes;
    }

    @Override
    public String getDescription()
    {
      return "Verify that all used as jurisdiction typecodes in State typelist have a matching Jurisdiction typecode";
    }
  }
}
