/*
 * Builds upgrade steps that remove columns from a database table and matching properties from
 * archived entities, but only where the stored data still holds known default values. Three
 * constructors fill one shared list of ColumnInfo, and whether the table name or the entity name
 * is set decides which trigger exists; each trigger getter returns null when its name is missing.
 * The database trigger comes with a version check, and both reach a map of per-column
 * DropColumnIfSafeVersionCheck objects. That map is held in one field of the outer object and
 * built by whichever side asks first, and execute drops only the columns whose check reports
 * canDrop. The archived trigger scans every row of the entity set and removes a property only when
 * each row matches that property's default.
 */
package gw.api.database.upgrade;

import com.google.common.base.Objects;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgradeContext;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.lang.PublishInGosu;
import gw.pl.util.ArgCheck;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Datamodel change which drops a number of columns (and accompanying
 * properties/fields in archived entities) on an existing table. Only columns
 * that have been removed from the datamodel but still have their default values
 * will actually be dropped.
 */
@PublishInGosu
public class DropColumnsAndDeletePropertiesIfSafeDatamodelChange implements IDatamodelChange<BeforeUpgradeVersionTrigger> {

  /**
   * Passed to both triggers; the per-column checks take their version from
   * getApplicableMinorVersion rather than from this field directly.
   */
  private final int _minorVersionWhenTriggerIsApplicable;
  private final String _tableName;
  private final String _entityName;
  private final List<ColumnInfo> _columnInfos;
  /**
   * Null until the first getVersionChecks call, then keyed by column name in list order. A
   * duplicate column name keeps one entry, the later one.
   */
  private Map<String, DropColumnIfSafeVersionCheck> _versionChecks;

  /**
   * Table-only form: each pair is a column name and its database default. Property names stay null
   * and the entity name is null, so no archived trigger is made.
   */
  @SafeVarargs
  public DropColumnsAndDeletePropertiesIfSafeDatamodelChange(int minorVersionWhenTriggerIsApplicable, String tableName, Pair<String, Object>... columnNameAndDefaultValuePairs) {
    ArgCheck.nonNull(tableName, "tableName");
    ArgCheck.nonNull(columnNameAndDefaultValuePairs, "columnNameAndDefaultValuePairs");
    ArgCheck.isTrue(columnNameAndDefaultValuePairs.length > 0, "columnNameAndDefaultValuePairs");

    _minorVersionWhenTriggerIsApplicable = minorVersionWhenTriggerIsApplicable;
    _tableName = tableName;
    _entityName = null;
    _columnInfos = new ArrayList<ColumnInfo>(columnNameAndDefaultValuePairs.length);
    for (Pair<String, Object> pair : columnNameAndDefaultValuePairs) {
      _columnInfos.add(new ColumnInfo(pair.getFirst(), null, pair.getSecond(), null));
    }
  }

  /**
   * Unlike the other constructors, neither name is null-checked, and a null name removes the
   * matching trigger. Arrays.asList wraps the caller's array without copying it.
   */
  public DropColumnsAndDeletePropertiesIfSafeDatamodelChange(int minorVersionWhenTriggerIsApplicable, String tableName, String entityName, ColumnInfo... columnInfo) {
    ArgCheck.nonNull(columnInfo, "columnInfo");
    ArgCheck.isTrue(columnInfo.length > 0, "columnInfo");

    _minorVersionWhenTriggerIsApplicable = minorVersionWhenTriggerIsApplicable;
    _tableName = tableName;
    _entityName = entityName;
    _columnInfos = Arrays.asList(columnInfo);
  }

  /**
   * Archived-only form: each pair is a property name and its default as a String. With a null
   * table name, getDatabaseUpgradeVersionTrigger returns null.
   */
  @SafeVarargs
  protected DropColumnsAndDeletePropertiesIfSafeDatamodelChange(boolean dummy, int minorVersionWhenTriggerIsApplicable, String entityName, Pair<String, String>... propertyNameAndDefaultValuePairs) {
    ArgCheck.nonNull(entityName, ", boolean dummy");
    ArgCheck.nonNull(propertyNameAndDefaultValuePairs, "propertyNameAndDefaultValuePairs");
    ArgCheck.isTrue(propertyNameAndDefaultValuePairs.length > 0, "propertyNameAndDefaultValuePairs");

    _minorVersionWhenTriggerIsApplicable = minorVersionWhenTriggerIsApplicable;
    _tableName = null;
    _entityName = entityName;
    _columnInfos = new ArrayList<ColumnInfo>(propertyNameAndDefaultValuePairs.length);
    for (Pair<String, String> pair : propertyNameAndDefaultValuePairs) {
      _columnInfos.add(new ColumnInfo(null, pair.getFirst(), null, pair.getSecond()));
    }

  }

  @Override
  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
    // With no table name there is no database step.
    if (_tableName == null) {
      return null;
    }
    return new BeforeUpgradeVersionTrigger(_minorVersionWhenTriggerIsApplicable) {
      @Override
      public void execute() {
        // A table that is absent from the database is skipped entirely, and dropColumns is not
        // called.
        IBeforeUpgradeTable table = getTable(_tableName);
        if (table.exists()) {
          List<IBeforeUpgradeColumn> columns = new ArrayList<IBeforeUpgradeColumn>();
          // Next we iterate over the columns to add each to the list of columns to be dropped if we find that it is safe to do so
          for (ColumnInfo columnInfo : _columnInfos) {
            String columnName = columnInfo._columnName;
            // The lookup always finds an entry because the map is built from the same _columnInfos
            // list.
            if (getVersionChecks().get(columnName).canDrop()) {
              columns.add(table.getColumn(columnName));
            }
          }
          // When no column passes its check, this passes a zero-length array.
          table.dropColumns(columns.toArray(new IBeforeUpgradeColumn[columns.size()]));
        }
      }

      @Override
      public String getDescription() {
        // Example: columns A with default 0 and B with default null describe as "(A, B)" and
        // "(\"0\", null)".
        StringBuilder columnNames = new StringBuilder();
        StringBuilder defaultValues = new StringBuilder();
        boolean first = true;
        for (ColumnInfo columnInfo : _columnInfos) {
          if (first) {
            first = false;
          } else {
            columnNames.append(", ");
            defaultValues.append(", ");
          }
          columnNames.append(columnInfo._columnName);
          Object defaultValue = columnInfo._defaultValueInDatabase;
          defaultValues.append(defaultValue == null ? "null" : '"' + defaultValue.toString() + '"');
        }

        // The plural "s" depends only on how many ColumnInfo entries there are.
        return "Drops column" + (_columnInfos.size() > 1 ? "s" : "") + " (" + columnNames + ") on table " + _tableName + ", but only if it is safe to drop," +
            " i.e. it is not defined in the datamodel and their default values are (" + defaultValues + "), respectively.";
      }

      @Override
      public boolean hasVersionCheck() {
        return true;
      }

      @Override
      public BeforeUpgradeVersionCheck createVersionCheck() {
        // The check is constructed with the trigger's own applicable minor version.
        return new BeforeUpgradeVersionCheck(getApplicableMinorVersion()) {
          // Lazily builds the shared per-column checks, using this check's applicable version
          private Map<String, DropColumnIfSafeVersionCheck> getVersionChecks() {
            // This writes the outer field, so whichever of this method and the trigger's copy runs
            // first creates the map, and the other reuses the same check objects.
            if (_versionChecks == null) {
              _versionChecks = new LinkedHashMap<String, DropColumnIfSafeVersionCheck>();
              for (ColumnInfo columnInfo : _columnInfos) {
                String columnName = columnInfo._columnName;
                DropColumnIfSafeVersionCheck versionCheck = new DropColumnIfSafeVersionCheck(getApplicableMinorVersion(), _tableName, columnName,
                    columnInfo._defaultValueInDatabase);
                _versionChecks.put(columnName, versionCheck);
              }
            }
            return _versionChecks;
          }

          @Override
          public void verifyUpgradability() {
            // Each per-column check runs its own verification, in the map's insertion order.
            for (DropColumnIfSafeVersionCheck versionCheck : getVersionChecks().values()) {
              versionCheck.verifyUpgradability();
            }
          }

          @Override
          public String getDescription() {
            // Per-column descriptions are joined with newlines, with none at the end.
            StringBuilder description = new StringBuilder();
            boolean first = true;
            for (DropColumnIfSafeVersionCheck versionCheck : getVersionChecks().values()) {
              if (first) {
                first = false;
              } else {
                description.append("\n");
              }
              description.append(versionCheck.getDescription());
            }
            return description.toString();
          }
        };
      }

      // Builds the same map as the check's copy. If verification has already run, execute asks
      // canDrop of the very objects that verified.
      private Map<String, DropColumnIfSafeVersionCheck> getVersionChecks() {
        if (_versionChecks == null) {
          _versionChecks = new LinkedHashMap<String, DropColumnIfSafeVersionCheck>();
          for (ColumnInfo columnInfo : _columnInfos) {
            String columnName = columnInfo._columnName;
            DropColumnIfSafeVersionCheck versionCheck = new DropColumnIfSafeVersionCheck(getApplicableMinorVersion(), _tableName, columnName,
                columnInfo._defaultValueInDatabase);
            _versionChecks.put(columnName, versionCheck);
          }
        }
        return _versionChecks;
      }
    };
  }

  @Override
  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    // With no entity name there is no archived-document step.
    if (_entityName == null) {
      return null;
    }
    return new ArchivedDocumentUpgradeVersionTrigger(_minorVersionWhenTriggerIsApplicable) {
      @Override
      public void execute() {
        // Here we should do the following for all of the columns that have been moved:

        // 1) First we find out if an entire entity has been removed. We do this by looking for whether it exists in the next schema; if it does not, it has been removed.
        IArchivedEntitySet entityRowSet = getArchivedEntitySet(_entityName);
        // The schema questions below are answered by the static active context, not by the entity
        // set.
        ArchivedDocumentUpgradeContext activeContext = ArchivedDocumentUpgradeContext.getActiveContext();
        boolean entityIsBeingRemoved = !activeContext.doesEntityExistInNextSchema(_entityName);
        // If the entity did not exist in the previous schema, no property is touched.
        boolean entityExistBefore = activeContext.doesEntityExistInPreviousSchema(_entityName);
        if (entityExistBefore) {
          // Next we iterate over the columns to drop them if we find that it is safe to do so (all values equal the default value)
          for (ColumnInfo columnInfo : _columnInfos) {

            // 2) Next we find out if we can drop the columns, i.e. if all values match the default value
            //    a. if the entity has been removed then the property is a candidate in any case
            //    b. if the property existed before but is not in the next schema, it is a candidate as well
            if (entityIsBeingRemoved || (!activeContext.doesPropertyExistInNextSchema(_entityName, columnInfo._propertyName) && activeContext.doesPropertyExistInPreviousSchema(_entityName, columnInfo._propertyName))) {
              // Starts true, so an empty row set counts as all-default and the property is
              // removed.
              boolean allDefaultValue = true;
              for (IArchivedEntity entityRow : entityRowSet) {
                Object currentValue = entityRow.getPropertyValue(columnInfo._propertyName);
                // Guava's Objects.equal treats two nulls as equal and otherwise uses equals
                // against a String default. For example, an Integer 0 does not equal "0", so that
                // property is kept.
                if (!Objects.equal(currentValue, columnInfo._defaultValueInArchivedDocument)) {
                  allDefaultValue = false;
                  break;
                }
              }
              if (allDefaultValue) {
                // Removal applies to the whole entity set at once, after every row has passed.
                entityRowSet.removeProperty(columnInfo._propertyName);
              }
            }
          }
        }
      }

      @Override
      public String getDescription() {
        StringBuilder propertyNames = new StringBuilder();
        StringBuilder defaultValues = new StringBuilder();
        boolean first = true;
        for (ColumnInfo columnInfo : _columnInfos) {
          String propertyName = columnInfo._propertyName;
          // Entries without a property name, such as those from the table-only constructor, are
          // left out of the text.
          if (propertyName != null) {
            if (first) {
              first = false;
            } else {
              propertyNames.append(", ");
              defaultValues.append(", ");
            }
            propertyNames.append(propertyName);
            String defaultValue = columnInfo._defaultValueInArchivedDocument;
            defaultValues.append(defaultValue == null ? "null" : '"' + defaultValue + '"');
          }
        }
        return "Drops column" + (_columnInfos.size() > 1 ? "s" : "") + " (" + propertyNames + ") on table " + _tableName + ", but only if it is safe to drop," +
            " i.e. it is not defined in the datamodel and their default values are (" + defaultValues + "), respectively.";
      }
    };
  }

  /**
   * Holds one column's names and its defaults; which fields are null depends on the constructor
   * used.
   */
  public static class ColumnInfo {
    /**
     * Used as the version-check map key and for table column lookups.
     */
    private final String _columnName;
    private final String _propertyName;
    /**
     * Compared only by the version checks; the description quotes its toString.
     */
    private final Object _defaultValueInDatabase;
    /**
     * Matched against each archived row's property value.
     */
    private final String _defaultValueInArchivedDocument;

    public ColumnInfo(String columnName, String propertyName, Object defaultValueInDatabase, String defaultValueInArchivedDocument) {
      _columnName = columnName;
      _propertyName = propertyName;
      _defaultValueInDatabase = defaultValueInDatabase;
      _defaultValueInArchivedDocument = defaultValueInArchivedDocument;
    }
  }

}
