/*
 * Provides an abstract base for datamodel upgrade steps, whose factory methods wrap their
 * arguments in anonymous trigger objects for the upgrade framework to run later. The triggers
 * cover table and column drops, renames and truncates, and typecode recodes on the database;
 * entity deletes and property removals or renames on archived documents; and two read-only checks
 * that report over-long or duplicate data as version-check problems. ArgCheck failures and
 * self-rename errors appear when a subclass builds a trigger, while table and column lookups
 * happen only when execute or verifyUpgradability runs. The paired methods return an
 * IDatamodelChange whose database side and archived-document side can each be turned off with a
 * null name.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.database.Relop;
import gw.api.database.upgrade.DatamodelChangeWithoutArchivedDocumentChange;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.after.IAfterUpgradeColumn;
import gw.api.database.upgrade.after.IAfterUpgradeTable;
import gw.api.database.upgrade.before.BeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheckWrapper;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.datatype.IDataType;
import gw.pl.util.ArgCheck;
import gw.plugin.upgrade.IDatamodelUpgrade;

import java.util.Arrays;
import java.util.List;

/**
 * Comparable on the major version alone, so upgrades from different subclasses sort by the major
 * version they target.
 */
public abstract class DatamodelUpgradeCommonBase implements IDatamodelUpgrade, Comparable<DatamodelUpgradeCommonBase> {
  /**
   * Major version this upgrade belongs to; set once in the constructor and read by both
   * getMajorVersion and compareTo.
   */
  private final int _majorVersion;

  protected DatamodelUpgradeCommonBase(int majorVersion) {
    _majorVersion = majorVersion;
  }

  @Override
  public final int getMajorVersion() {
    return _majorVersion;
  }

  /**
   * Orders by subtracting major versions: 3 against 5 gives -2, so the lower version sorts first,
   * and two upgrades with equal versions compare as 0.
   */
  public int compareTo(DatamodelUpgradeCommonBase other) {
    return _majorVersion - other._majorVersion;
  }

  /**
   * Builds a before-upgrade trigger for the given minor version that drops the named table when
   * executed. The name is checked for null here, when the trigger is built, not when it runs.
   */
  protected final BeforeUpgradeVersionTrigger dropTableBeforeUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName) {
    ArgCheck.nonNull(tableName, "tableName");
    return new BeforeUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        getTable(tableName).drop();
      }

      public String getDescription() {
        // The description resolves the table through getTable, so it shows the name that getTable
        // returns rather than the raw argument.
        return "Drop table " + getTable(tableName).getName();
      }

      @Override
      public boolean hasVersionCheck() {
        // Declares that this trigger carries no version check of its own; the before-upgrade
        // factories in this class that build a plain BeforeUpgradeVersionTrigger all override it
        // the same way.
        return false;
      }
    };
  }

  /**
   * After-upgrade counterpart of dropTableBeforeUpgrade. It does not override hasVersionCheck, so
   * it keeps the AfterUpgradeVersionTrigger behaviour.
   */
  protected final AfterUpgradeVersionTrigger dropTableAfterUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName) {
    ArgCheck.nonNull(tableName, "tableName");
    return new AfterUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        getTable(tableName).drop();
      }

      public String getDescription() {
        return "Drop table " + getTable(tableName).getName();
      }
    };
  }

  /**
   * Pairs a before-upgrade table drop with deletion of the archived entity, both at the same minor
   * version. Passing a null table name or entity name turns off that side, and its getter then
   * returns null. Each getter call builds a fresh trigger, so ArgCheck never receives a null from
   * here.
   */
  protected final IDatamodelChange<BeforeUpgradeVersionTrigger> dropTableAndDeleteEntityBeforeUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String entityName) {
    return new IDatamodelChange<BeforeUpgradeVersionTrigger>() {
      public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        if (tableName == null) {
          return null;
        }
        return dropTableBeforeUpgrade(minorVersionWhenTriggerIsApplicable, tableName);
      }

      public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        if (entityName == null) {
          return null;
        }
        return deleteEntity(minorVersionWhenTriggerIsApplicable, entityName);
      }
    };
  }

  /**
   * Same pairing as dropTableAndDeleteEntityBeforeUpgrade, but the table is dropped by an
   * after-upgrade trigger. The entity delete is unchanged.
   */
  protected final IDatamodelChange<AfterUpgradeVersionTrigger> dropTableAndDeleteEntityAfterUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String entityName) {
    return new IDatamodelChange<AfterUpgradeVersionTrigger>() {
      public AfterUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        if (tableName == null) {
          return null;
        }
        return dropTableAfterUpgrade(minorVersionWhenTriggerIsApplicable, tableName);
      }

      public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        if (entityName == null) {
          return null;
        }
        return deleteEntity(minorVersionWhenTriggerIsApplicable, entityName);
      }
    };
  }

  /**
   * Builds a before-upgrade trigger that renames a table. Both names are required when the trigger
   * is built. The description uses the raw names, because after the rename the old name no longer
   * resolves to the same table.
   */
  protected final BeforeUpgradeVersionTrigger renameTable(
      final int minorVersionWhenTriggerIsApplicable,
      final String oldTableName,
      final String newTableName) {
    ArgCheck.nonNull(oldTableName, "oldTableName");
    ArgCheck.nonNull(newTableName, "newTableName");
    return new BeforeUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        getTable(oldTableName).rename(newTableName);
      }

      public String getDescription() {
        return "Rename table from " + oldTableName + " to " + newTableName;
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    };
  }

  /**
   * Archived-document counterpart of renameTable: execute renames the whole archived entity set
   * from the old entity name to the new one.
   */
  protected final ArchivedDocumentUpgradeVersionTrigger renameEntity(
      final int minorVersionWhenTriggerIsApplicable,
      final String oldEntityName,
      final String newEntityName) {
    ArgCheck.nonNull(oldEntityName, "oldEntityName");
    ArgCheck.nonNull(newEntityName, "newEntityName");
    return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        getArchivedEntitySet(oldEntityName).rename(newEntityName);
      }

      public String getDescription() {
        return "Rename entities from " + oldEntityName + " to " + newEntityName;
      }
    };
  }

  /**
   * Only the old names decide whether a side is turned off. A non-null old name with a null new
   * name still reaches renameTable or renameEntity, and ArgCheck there rejects it when the getter
   * is called.
   */
  protected final IDatamodelChange<BeforeUpgradeVersionTrigger> renameTableAndEntity(
      final int minorVersionWhenTriggerIsApplicable,
      final String oldTableName, final String newTableName,
      final String oldEntityName, final String newEntityName) {
    return new IDatamodelChange<BeforeUpgradeVersionTrigger>() {
      public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        if (oldTableName == null) {
          return null;
        }
        return renameTable(minorVersionWhenTriggerIsApplicable, oldTableName, newTableName);
      }

      public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        if (oldEntityName == null) {
          return null;
        }
        return renameEntity(minorVersionWhenTriggerIsApplicable, oldEntityName, newEntityName);
      }
    };
  }

  /**
   * Builds a before-upgrade trigger that empties a table and keeps its definition.
   */
  protected final BeforeUpgradeVersionTrigger truncateTable(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName) {
    ArgCheck.nonNull(tableName, "tableName");
    return new BeforeUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        IBeforeUpgradeTable table = getTable(tableName);
        // A missing table is logged at info level and skipped, so execute completes without error
        // whether or not the table is present.
        if (table.exists()) {
          table.truncate();
        } else {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to truncate a table that does not exist; nothing to do.");
        }
      }

      public String getDescription() {
        return "Truncate table " + getTable(tableName).getName();
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    };
  }

  /**
   * Builds an archived-document trigger that deletes the archived entity set for entityName; as
   * its description states, subtypes are included.
   */
  protected final ArchivedDocumentUpgradeVersionTrigger deleteEntity(
      final int minorVersionWhenTriggerIsApplicable,
      final String entityName) {
    ArgCheck.nonNull(entityName, "entityName");
    return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        getArchivedEntitySet(entityName).delete();
      }

      public String getDescription() {
        return "Delete all " + entityName + " and all its subtypes";
      }
    };
  }

  /**
   * Pairs truncateTable with deleteEntity at one minor version. A null table name or entity name
   * turns off that side.
   */
  protected final IDatamodelChange<BeforeUpgradeVersionTrigger> truncateTableAndDeleteEntity(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String entityName) {
    return new IDatamodelChange<BeforeUpgradeVersionTrigger>() {
      public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        if (tableName == null) {
          return null;
        }
        return truncateTable(minorVersionWhenTriggerIsApplicable, tableName);
      }

      public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        if (entityName == null) {
          return null;
        }
        return deleteEntity(minorVersionWhenTriggerIsApplicable, entityName);
      }
    };
  }

  /**
   * Builds a before-upgrade trigger that drops columns from a table. The table name is checked
   * now, but the column names are not checked until execution.
   */
  protected final BeforeUpgradeVersionTrigger dropColumnsBeforeUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String... columnNames) {
    ArgCheck.nonNull(tableName, "tableName");
    return new BeforeUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        IBeforeUpgradeTable table = getTable(tableName);
        // A missing table makes execute do nothing. One name drops that column directly. Two or
        // more are first resolved to column handles and then dropped in a single dropColumns call.
        // An empty array goes down the else branch and hands an empty array to dropColumns.
        if (table.exists()) {
          if (columnNames.length == 1) {
            table.getColumn(columnNames[0]).drop();
          } else {
            IBeforeUpgradeColumn[] columns = new IBeforeUpgradeColumn[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
              columns[i] = table.getColumn(columnNames[i]);
            }
            table.dropColumns(columns);
          }
        }
      }

      public String getDescription() {
        // Arrays.toString renders the names as a bracketed, comma-separated list, for example
        // "Drop columns ([A, B]) on table T".
        return "Drop columns (" + Arrays.toString(columnNames) + ") on table " + getTable(tableName).getName();
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    };
  }

  /**
   * Builds an archived-document trigger that removes each named property from the entity's
   * archived set, in array order. The set is looked up again for every property, and an empty list
   * makes execute a no-op.
   */
  protected final ArchivedDocumentUpgradeVersionTrigger deleteProperties(
      final int minorVersionWhenTriggerIsApplicable,
      final String entityName,
      final String... propertyNames) {
    ArgCheck.nonNull(entityName, "entityName");
    return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        for (String propertyName : propertyNames) {
          getArchivedEntitySet(entityName).removeProperty(propertyName);
        }
      }

      public String getDescription() {
        return "Drop properties (" + Arrays.toString(propertyNames) + ") on entity " + entityName;
      }
    };
  }

  /**
   * Array-based pairing of dropColumnsBeforeUpgrade and deleteProperties. The column and property
   * arrays are passed through as given, so they may differ in length and order.
   */
  protected final IDatamodelChange<BeforeUpgradeVersionTrigger> dropColumnsAndDeletePropertiesBeforeUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName, final String[] columnNames,
      final String entityName, final String[] propertyNames) {
    return new IDatamodelChange<BeforeUpgradeVersionTrigger>() {
      public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        if (tableName == null) {
          return null;
        }
        return dropColumnsBeforeUpgrade(minorVersionWhenTriggerIsApplicable, tableName, columnNames);
      }

      public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        if (entityName == null) {
          return null;
        }
        return deleteProperties(minorVersionWhenTriggerIsApplicable, entityName, propertyNames);
      }
    };
  }

  /**
   * After-upgrade twin of dropColumnsBeforeUpgrade. It uses the same single-versus-batch split and
   * the same silent skip when the table is missing.
   */
  protected final AfterUpgradeVersionTrigger dropColumnsAfterUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String... columnNames) {
    ArgCheck.nonNull(tableName, "tableName");
    return new AfterUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        IAfterUpgradeTable table = getTable(tableName);
        if (table.exists()) {
          if (columnNames.length == 1) {
            table.getColumn(columnNames[0]).drop();
          } else {
            IAfterUpgradeColumn[] columns = new IAfterUpgradeColumn[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
              columns[i] = table.getColumn(columnNames[i]);
            }
            table.dropColumns(columns);
          }
        }
      }

      public String getDescription() {
        return "Drop columns (" + Arrays.toString(columnNames) + ") on table " + getTable(tableName).getName();
      }
    };
  }

  /**
   * Pairs dropColumnsAfterUpgrade with deleteProperties. A null table name or entity name turns
   * off that side.
   */
  protected final IDatamodelChange<AfterUpgradeVersionTrigger> dropColumnsAndDeletePropertiesAfterUpgrade(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName, final String[] columnNames,
      final String entityName, final String[] propertyNames) {
    return new IDatamodelChange<AfterUpgradeVersionTrigger>() {
      public AfterUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        if (tableName == null) {
          return null;
        }
        return dropColumnsAfterUpgrade(minorVersionWhenTriggerIsApplicable, tableName, columnNames);
      }

      public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        if (entityName == null) {
          return null;
        }
        return deleteProperties(minorVersionWhenTriggerIsApplicable, entityName, propertyNames);
      }
    };
  }

  /**
   * Builds a before-upgrade trigger that renames one column. Renaming a column to its own name
   * throws IllegalArgumentException at construction, before any trigger exists.
   */
  protected final BeforeUpgradeVersionTrigger renameColumn(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String oldColumnName,
      final String newColumnName) {
    ArgCheck.nonNull(tableName, "tableName");
    ArgCheck.nonNull(oldColumnName, "oldColumnName");
    ArgCheck.nonNull(newColumnName, "newColumnName");
    if (oldColumnName.equals(newColumnName)) {
      throw new IllegalArgumentException("Cannot rename column " + oldColumnName + " on table " + tableName + " to itself");
    }
    return new BeforeUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        IBeforeUpgradeTable table = getTable(tableName);
        // The rename happens only when both the table and the old column exist. If the trigger
        // runs again after a successful rename, it finds no old column and does nothing.
        if (table.exists()) {
          IBeforeUpgradeColumn column = table.getColumn(oldColumnName);
          if (column.exists()) {
            column.rename(newColumnName);
          }
        }
      }

      public String getDescription() {
        return "Rename column " + oldColumnName + " to " + newColumnName + " on table " + getTable(tableName).getName();
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    };
  }

  /**
   * Archived-document counterpart of renameColumn, with the same null checks and self-rename
   * rejection at construction. Execute does no existence check before calling renameProperty.
   */
  protected final ArchivedDocumentUpgradeVersionTrigger renameProperty(
      final int minorVersionWhenTriggerIsApplicable,
      final String entityName,
      final String oldPropertyName,
      final String newPropertyName) {
    ArgCheck.nonNull(entityName, "entityName");
    ArgCheck.nonNull(oldPropertyName, "oldPropertyName");
    ArgCheck.nonNull(newPropertyName, "newPropertyName");
    if (oldPropertyName.equals(newPropertyName)) {
      throw new IllegalArgumentException("Cannot rename property " + oldPropertyName + " on entity " + entityName + " to itself");
    }
    return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        getArchivedEntitySet(entityName).renameProperty(oldPropertyName, newPropertyName);
      }

      public String getDescription() {
        return "Rename property " + oldPropertyName + " to " + newPropertyName + " on entity " + entityName;
      }
    };
  }

  /**
   * Pairs renameColumn and renameProperty. A null table name or entity name turns off that side,
   * and each getter repeats the self-rename check of the method it calls.
   */
  protected final IDatamodelChange<BeforeUpgradeVersionTrigger> renameColumnAndProperty(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String oldColumnName,
      final String newColumnName,
      final String entityName,
      final String oldPropertyName,
      final String newPropertyName) {
    return new IDatamodelChange<BeforeUpgradeVersionTrigger>() {
      public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        if (tableName == null) {
          return null;
        }
        return renameColumn(minorVersionWhenTriggerIsApplicable, tableName, oldColumnName, newColumnName);
      }

      public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        if (entityName == null) {
          return null;
        }
        return renameProperty(minorVersionWhenTriggerIsApplicable, entityName, oldPropertyName, newPropertyName);
      }
    };
  }

  /**
   * Builds a before-upgrade change with no archived-document side. When executed, it rewrites the
   * typecode column of a typelist table from oldTypeCode to newTypeCode, matching rows by exact
   * equality.
   */
  protected final IDatamodelChange<? extends BeforeUpgradeVersionTrigger> recodeTypeCode(
      final int minorVersionWhenTriggerIsApplicable,
      final String typeList,
      final String oldTypeCode,
      final String newTypeCode) {
    return DatamodelChangeWithoutArchivedDocumentChange.make(new BeforeUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
      public void execute() {
        String tableName;
        // Accepts the typelist name with or without the typelist table prefix. A name that already
        // starts with the prefix is used as it is; otherwise the prefix is prepended, so the
        // prefix is never doubled.
        if (typeList.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_())) {
          tableName = typeList;
        } else {
          tableName = SchemaConstants.getConstants().getTypeListTablePrefixWith_() + typeList;
        }
        IBeforeUpgradeUpdateBuilder update = getTable(tableName).update();
        update.set(TypeListTableMetadata.getInstance().getTypecodeColumn().getName(), newTypeCode);
        // The restriction limits the update to rows holding oldTypeCode. Without it, every row's
        // typecode would be set to newTypeCode.
        update.getRestriction().compare(TypeListTableMetadata.getInstance().getTypecodeColumn().getName(), Relop.Equals, oldTypeCode);
        update.execute();
      }

      public String getDescription() {
        return "Rename typecode " + oldTypeCode + " to " + newTypeCode + " on typelist " + typeList;
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    });
  }

  /**
   * Builds a before-upgrade version check, wrapped as a change with no archived-document side. It
   * changes no data: it counts the rows whose value in the column is longer than newADT's length
   * and records any excess as a problem.
   */
  protected final IDatamodelChange<? extends BeforeUpgradeVersionTrigger> checkNarrowingColumn(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String columnName,
      final IDataType newADT) {
    return DatamodelChangeWithoutArchivedDocumentChange.make(new BeforeUpgradeVersionCheckWrapper(new BeforeUpgradeVersionCheck(minorVersionWhenTriggerIsApplicable) {
      public void verifyUpgradability() {
        // Validates the type first, so a non-character-based type throws before the context is
        // touched or any query runs.
        verifyADT(newADT);
        // Records the column as verified in the active upgrader context before the query runs, so
        // this happens whether or not any row is found to be too long.
        UpgraderContext.getActiveContext().narrowingColumnVerified(tableName, columnName);
        IBeforeUpgradeReadOnlyTable table = getTable(tableName);
        IBeforeUpgradeSelectBuilder select = table.query();
        // Compares the database's own string-length function applied to the column against the new
        // length. With a new length of 30, any value of 31 or more characters counts.
        select.compare(BeforeUpgradeDBFunction.Literal(DatabaseDependencies.getDatabase().getDBSupport().getStringLengthBuiltInFunction(columnName)),
            Relop.GreaterThan,
            Integer.valueOf(newADT.asPersistentDataType().getLength()));
        select.withDescription(getDescription());
        // Reads a single COUNT(*) row; the first cell is cast to Long, so the count must come back
        // as a Long.
        List<Object[]> rows = select.read(BeforeUpgradeDBFunction.Count("*"));
        assert rows.size() == 1;
        long count = (Long) rows.get(0)[0];
        // Only a positive count records a problem. The message gives the count, with the plural
        // "rows" when the count exceeds 1, and the SQL from generateQueryButDontExecute, which
        // selects the column under the same length restriction.
        if (count > 0) {
          String sql = select.generateQueryButDontExecute(columnName);
          StringBuilder problemSB = new StringBuilder();
          problemSB.append("Cannot shrink ").append(tableName).append(".").append(columnName).append(" as the value in ")
              .append(count).append(" row").append(count > 1 ? "s" : "").append(" are too long.  ")
              .append("The suggestion is to truncate the data in the violating rows.")
              .append(" The SQL query to find the rows in question is:\n\t")
              .append(sql)
              .append("\n");
          addVersionCheckProblem(problemSB.toString());
        }
      }

      public String getDescription() {
        // The description validates the type too, so asking for it with a non-character type
        // throws the same IllegalArgumentException.
        verifyADT(newADT);
        return "Verify that no value in " + tableName + "." + columnName + " are too long. Column is shrinking to length " + newADT.asPersistentDataType().getLength();
      }

      private void verifyADT(IDataType newADT) {
        if (!newADT.asPersistentDataType().isCharacterBased()) {
          throw new IllegalArgumentException("ADT argument (" + newADT.getName() + ") is not length based.");
        }
      }
    }));
  }

  /**
   * Builds a before-upgrade version check that reports duplicate values in one column. If the
   * table or the column is missing, it adds nothing.
   */
  protected final IDatamodelChange<? extends BeforeUpgradeVersionTrigger> checkNoDuplicates(
      final int minorVersionWhenTriggerIsApplicable,
      final String tableName,
      final String columnName) {
    return DatamodelChangeWithoutArchivedDocumentChange.make(new BeforeUpgradeVersionCheckWrapper(new BeforeUpgradeVersionCheck(minorVersionWhenTriggerIsApplicable) {
      public void verifyUpgradability() {
        IBeforeUpgradeReadOnlyTable table = getTable(tableName);
        if (table.exists()) {
          IBeforeUpgradeReadOnlyColumn column = table.getColumn(columnName);
          if (column.exists()) {
            IBeforeUpgradeSelectBuilder query = table.query();
            query.groupBy(columnName);
            // Grouping by the column and keeping groups with COUNT(*) > 1 leaves one result row
            // per value that occurs more than once.
            query.having().compare(BeforeUpgradeDBFunction.Count("*"), Relop.GreaterThan, Integer.valueOf(1));
            // The cheaper existence test runs first; the counting query runs only when at least
            // one duplicate group exists.
            if (query.rowFound()) {
              String innerQuery = query.generateQueryButDontExecute(columnName);
              // Wraps the grouped query as a subquery, so the count is the number of distinct
              // duplicated values, not rows. For column values A, A, A, B, B, C the groups A and B
              // survive, so the count is 2.
              int count = DatabaseDependencies.getDatabaseAccessor().selectInteger("SELECT COUNT(*) FROM (" + innerQuery + ") CountTable");
              StringBuilder problemSB = new StringBuilder();
              problemSB.append("Column ").append(columnName).append(" in table ").append(tableName)
                  .append(" contains ").append(count).append(" duplicate value").append(count > 1 ? "s" : "")
                  .append(". ")
                  .append(" The SQL query to find the rows in question is:\n\t")
                  .append(innerQuery);
              addVersionCheckProblem(problemSB.toString());
            }
          }
        }
      }

      public String getDescription() {
        return "Verify that " + tableName + "." + columnName + " does not contain duplicate values.";
      }
    }));
  }

}
