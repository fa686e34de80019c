/*
 * Turns the column changes recorded for one table during a data model upgrade into ordered upgrade
 * steps. Callers first register columns through the add methods, which fill a list of new columns,
 * a per-column map of change flags and a set of denorm columns to refresh. Then generateSteps runs
 * once, groups the columns by kind of change, reports each column to the active UpgraderContext,
 * and queues one step per group, each tagged with an ExecOrderKey. The nested step classes do the
 * actual work later: DDL through the database's DDL support, and data updates through
 * before-upgrade update builders.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.metadata.schema.dm2.SearchColumnNode;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.database.upgrade.DataModelUpgradeUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import gw.api.database.InOperation;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds the pending column changes for a single table, and builds that table's upgrade steps from
 * them.
 */
final class ColumnChanges {

  /**
   * Columns to add. This is a list, so registration order is kept, and the same order is used for
   * the generated column definitions and the column names in AddColumnStep.
   */
  private final List<SourceColumn> _newColumns = new ArrayList<SourceColumn>();
  /**
   * One descriptor per existing column, merging every kind of change registered for it. Its
   * iteration order is HashMap order, so the order of columns inside each generated step does not
   * follow registration order.
   */
  private final Map<SourceColumn, ChangingColumnDesc> _changingColumns = new HashMap<SourceColumn, ChangingColumnDesc>();
  /**
   * Existing denorm columns whose values must be recomputed. Being a set, registering the same
   * column twice has no extra effect.
   */
  private final Set<SourceColumn> _denormColumnsNeededUpdating = new HashSet<SourceColumn>();
  private final UpgraderContext _upgraderContext;
  private final TableSchema _tableSchema;
  /**
   * The data model table whose name matches the schema. The add methods assert that every
   * registered column belongs to it.
   */
  private final AbstractDBTable _abstractTable;

  public ColumnChanges(UpgraderContext upgraderContext, TableSchema tableSchema) {
    _upgraderContext = upgraderContext;
    _tableSchema = tableSchema;
    _abstractTable = DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTablesByName().get(_tableSchema.getName());
  }

  /**
   * Walks the recorded changes and queues upgrade steps, returning true if any step was queued.
   * Length, datatype and nullability changes are batched into one step per kind. Collation changes
   * get one step per column. The fill-with-default step is queued before the nullability step, and
   * denorm refreshes cover both new and existing denorm columns.
   */
  boolean generateSteps() {
    boolean changes = false;
    List<DBColumn> changingDatatypeColumns = new ArrayList<DBColumn>();
    List<DBColumn> changingLengthColumns = new ArrayList<DBColumn>();
    List<DBColumn> changingCollationColumns = new ArrayList<DBColumn>();
    List<DBColumn> changingPrecisionOrScaleColumns = new ArrayList<DBColumn>();
    List<SourceColumn> changingNullabilityColumns = new ArrayList<SourceColumn>();
    List<SourceColumn> columnsToUpdateWithDefaultValue = new ArrayList<SourceColumn>();
    // A single column can carry several flags, so these checks are independent ifs and the column
    // may land in several lists.
    for (Map.Entry<SourceColumn, ChangingColumnDesc> entry : _changingColumns.entrySet()) {
      SourceColumn sourceColumn = entry.getKey();
      ChangingColumnDesc ccd = entry.getValue();
      if (ccd.isChangingDatatype()) {
        changingDatatypeColumns.add(sourceColumn);
        UpgraderContext.getActiveContext().columnAltered(sourceColumn, false);
      }
      if (ccd.isChangingLength()) {
        changingLengthColumns.add(sourceColumn);
        // Note that the type of this column is changing in length
        UpgraderContext.getActiveContext().columnLengthChanged(sourceColumn);
        ColumnSchema columnSchema = getTableSchema().getColumnSchema(sourceColumn.getName());
        // Only under tests: if the old schema length is greater than the new persistent type's
        // length, for example 255 against 100, the column is also reported as being narrowed.
        if (InitTab.isRunningTests() && columnSchema.getLength() > sourceColumn.getDataType().asPersistentDataType().getLength()) {
          UpgraderContext.getActiveContext().columnBeingNarrowed(_tableSchema.getName(), sourceColumn.getName());
        }
      }
      if (ccd.isChangingNullability()) {
        changes |= handleColumnChangingNullability(sourceColumn, changingNullabilityColumns);
        // A column becoming NOT NULL that has a default value must have its existing nulls filled
        // first. Otherwise the later nullability change would fail on the rows that are still
        // null.
        if (!sourceColumn.isNullableInDatabase() && sourceColumn.getDefaultValue() != null) {
          columnsToUpdateWithDefaultValue.add(sourceColumn);
        }
      }
      if (ccd.isChangingCollation()) {
        changingCollationColumns.add(sourceColumn);
      }
    }
    // All length-changed columns share one step, so the DDL support can build the ALTER statements
    // for them together.
    if (!changingLengthColumns.isEmpty()) {
      changes = true;
      _upgraderContext.addStep(new AlterColumnsLengthStep(changingLengthColumns,
              "Widening a column that changed length."));
    }
    if (!changingDatatypeColumns.isEmpty()) {
      changes = true;
      _upgraderContext.addStep(new AlterColumnsDatatypeStep(changingDatatypeColumns,
              "Altering a column datatype."));
    }

    // Every collation-changing column gets the same linguistic search collation name, which is
    // fetched once outside the loop.
    if (!changingCollationColumns.isEmpty()) {
      DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();

      // Each collation change becomes its own AlterColumnCollationStep, unlike the batched length
      // and datatype changes.
      String linguisticSearchCollationName = dbLinguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationName();
      for (DBColumn changingCollationColumn : changingCollationColumns) {
        UpgraderContext.getActiveContext().columnAltered(changingCollationColumn, false);
        changes = true;
        _upgraderContext.addStep(new AlterColumnCollationStep(changingCollationColumn, linguisticSearchCollationName,
                "Alter the search collation."
        ));
      }
    }
    if (!changingPrecisionOrScaleColumns.isEmpty()) {
      changes = true;
      _upgraderContext.addStep(new AlterColumnsDatatypeStep(changingPrecisionOrScaleColumns,
              "Altering a decimal column precision or scale"));
    }

    // Column definitions are built in the same order as _newColumns, so definition i always
    // belongs to column i.
    List<String> columnDefinitions = new ArrayList<String>();
    List<SourceColumn> newDenormColumns = new ArrayList<SourceColumn>();
    for (SourceColumn sourceColumn : _newColumns) {
      String colSQL;
      // A NOT NULL column needs a default in its ADD COLUMN definition so existing rows get a
      // value. Denorm columns get the fixed value "A" here, and UpdateDenormColumnsStep later
      // overwrites it with the real value.
      if (!sourceColumn.isNullableInDatabase()) {
        if (sourceColumn.isDenorm()) {
          colSQL = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnSQL(sourceColumn, "A", true);
        }
        else {
          colSQL = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnSQL(sourceColumn,
                  SourceColumnUpgradeSupport.getDefaultValue(sourceColumn), true);
        }
      }
      else {
        if (sourceColumn.getDefaultValue() != null) {
          columnsToUpdateWithDefaultValue.add(sourceColumn);
        }
        // A nullable new column is created without a default. If the model gives it one, it is
        // queued above so its nulls get filled by UpdateNullsToDefaultValuesStep.
        colSQL = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnSQL(sourceColumn, false, false);
      }
      columnDefinitions.add(colSQL);
      if (sourceColumn.isDenorm()) {
        newDenormColumns.add(sourceColumn);
      }
    }
    // This list can mix two kinds of column: existing columns about to become NOT NULL, and new
    // nullable columns that have a default value.
    if (!columnsToUpdateWithDefaultValue.isEmpty()) {
      changes = true;
      _upgraderContext.addStep(new UpdateNullsToDefaultValuesStep(columnsToUpdateWithDefaultValue,
              "Update columns to non-null value. Non-nullable columns are later changed to be non-nullable, and " +
              "nullable columns are left unchanged."));
    }
    // Non-key nullability changes are batched here. Key columns already got their own step inside
    // handleColumnChangingNullability.
    if (!changingNullabilityColumns.isEmpty()) {
      changes = true;
      _upgraderContext.addStep(new AlterColumnsNullabilitiesStep(changingNullabilityColumns,
              "Alter column nullability."));
      for (SourceColumn column : changingNullabilityColumns) {
        // Record the column as altered, since a nullability step has been generated for it
        UpgraderContext.getActiveContext().columnAltered(column, true);
      }
    }
    // All new columns go into one AddColumnStep, and each is reported to the context as created.
    if (!_newColumns.isEmpty()) {
      changes = true;
      _upgraderContext.addStep(new AddColumnStep(_abstractTable.getName(), _newColumns, columnDefinitions,
              "Create newly add column."));
      for (SourceColumn newColumn : _newColumns) {
        UpgraderContext.getActiveContext().columnCreated(newColumn);
      }
    }

    // New denorm columns are refreshed together with the existing ones from
    // _denormColumnsNeededUpdating in a single UpdateDenormColumnsStep.
    List<SourceColumn> allDenormColumnsBeingUpdated = new ArrayList<SourceColumn>();
    allDenormColumnsBeingUpdated.addAll(newDenormColumns);
    allDenormColumnsBeingUpdated.addAll(_denormColumnsNeededUpdating);
    if (!allDenormColumnsBeingUpdated.isEmpty()) {
      changes = true;
      _upgraderContext.addStep(new UpdateDenormColumnsStep(_abstractTable.getName(), allDenormColumnsBeingUpdated,
              "Update all denorm columns."));
    }
    return changes;
  }

  /**
   * Primary key columns get their own step immediately, with its own ExecOrderKey, and the method
   * returns true. Other columns are only collected, so it returns false, and generateSteps sets
   * its flag later when it finds the collected list non-empty.
   */
  private boolean handleColumnChangingNullability(SourceColumn sourceColumn,
                                                  List<SourceColumn> changingNullabilityColumns) {
    if (sourceColumn.isKey()) {
      _upgraderContext.addStep(new AlterPrimaryKeyColumnNullabilityStep(sourceColumn,
              "Alter nullability of primary key column."));
      // Record the primary key column as altered, since a nullability step has been generated for it
      UpgraderContext.getActiveContext().columnAltered(sourceColumn, false);
      return true;
    }
    else {
      changingNullabilityColumns.add(sourceColumn);
      return false;
    }
  }

  /**
   * The column is appended to the list with no duplicate check. The assert only guards that it
   * belongs to this table.
   */
  void addNewColumn(SourceColumnUpgradeSupport newColumn) {
    assert newColumn.getSourceColumn().getTable().equals(_abstractTable) : "New column " +
            newColumn.getSourceColumn().getName() + " is on table " + newColumn.getSourceColumn().getTable().getName() +
            " but should be on table " + _abstractTable.getName();
    _newColumns.add(newColumn.getSourceColumn());
  }

  void addChangingDatatypeColumn(SourceColumnUpgradeSupport changingColumn) {
    SourceColumn sourceColumn = changingColumn.getSourceColumn();
    assert sourceColumn.getTable().equals(_abstractTable) : "Changing column " +
            sourceColumn.getName() + " is on table " + sourceColumn.getTable().getName() +
            " but should be on table " + _abstractTable.getName();
    // Gets or creates the column's descriptor, so a column already flagged for another change
    // keeps those flags and gains this one. The other add methods for changing columns follow the
    // same pattern.
    ChangingColumnDesc changingColumnDesc = _changingColumns.get(sourceColumn);
    if (changingColumnDesc == null) {
      changingColumnDesc = new ChangingColumnDesc();
      _changingColumns.put(sourceColumn, changingColumnDesc);
    }
    changingColumnDesc.setChangingDatatype();
  }

  void addChangingLengthColumn(SourceColumnUpgradeSupport changingColumn) {
    SourceColumn sourceColumn = changingColumn.getSourceColumn();
    assert sourceColumn.getTable().equals(_abstractTable) : "Changing column " +
            sourceColumn.getName() + " is on table " + sourceColumn.getTable().getName() +
            " but should be on table " + _abstractTable.getName();
    ChangingColumnDesc changingColumnDesc = _changingColumns.get(sourceColumn);
    if (changingColumnDesc == null) {
      changingColumnDesc = new ChangingColumnDesc();
      _changingColumns.put(sourceColumn, changingColumnDesc);
    }
    changingColumnDesc.setChangingLength();
  }

  void addChangingNullabilityColumn(SourceColumnUpgradeSupport changingColumn) {
    SourceColumn sourceColumn = changingColumn.getSourceColumn();
    assert sourceColumn.getTable().equals(_abstractTable) : "Changing column " +
            sourceColumn.getName() + " is on table " + sourceColumn.getTable().getName() +
            " but should be on table " + _abstractTable.getName();
    ChangingColumnDesc changingColumnDesc = _changingColumns.get(sourceColumn);
    if (changingColumnDesc == null) {
      changingColumnDesc = new ChangingColumnDesc();
      _changingColumns.put(sourceColumn, changingColumnDesc);
    }
    changingColumnDesc.setChangingNullability();
  }

  /**
   * The set stores the SourceColumn from the support object, so two support objects wrapping the
   * same column are counted once.
   */
  void addDenormColumnsNeedingUpdating(SourceColumnUpgradeSupport denormColumn) {
    assert denormColumn.getSourceColumn().getTable().equals(_abstractTable) : "Denorm column " +
            denormColumn.getSourceColumn().getName() + " is on table " + denormColumn.getSourceColumn().getTable().getName() +
            " but should be on table " + _abstractTable.getName();
    _denormColumnsNeededUpdating.add(denormColumn.getSourceColumn());
  }


  /**
   * A collation change is tracked as a flag in _changingColumns rather than in the denorm set.
   * generateSteps then turns it into an AlterColumnCollationStep.
   */
  void addDenormColumnNeedingUpdatedCollation(SourceColumnUpgradeSupport denormColumn) {
    SourceColumn sourceColumn = denormColumn.getSourceColumn();
    assert sourceColumn.getTable().equals(_abstractTable) : "Denorm column " +
            sourceColumn.getName() + " is on table " + sourceColumn.getTable().getName() +
            " but should be on table " + _abstractTable.getName();
    ChangingColumnDesc changingColumnDesc = _changingColumns.get(sourceColumn);
    if (changingColumnDesc == null) {
      changingColumnDesc = new ChangingColumnDesc();
      _changingColumns.put(sourceColumn, changingColumnDesc);
    }
    changingColumnDesc.setChangingCollation();
  }

  public final TableSchema getTableSchema() {
    return _tableSchema;
  }

  /**
   * Mutable flags for one column. Each flag starts false and can only be set, never cleared.
   */
  private static class ChangingColumnDesc {
    private boolean
      _changingLength = false,
      _changingNullability = false,
      _changingCollation = false,
      _changingDatatype = false;

    ChangingColumnDesc() {
    }

    boolean isChangingLength() {
      return _changingLength;
    }

    void setChangingLength() {
      _changingLength = true;
    }

    boolean isChangingNullability() {
      return _changingNullability;
    }

    public boolean isChangingDatatype() {
      return _changingDatatype;
    }

    void setChangingNullability() {
      _changingNullability = true;
    }

    boolean isChangingCollation() {
      return _changingCollation;
    }

    void setChangingCollation() {
      _changingCollation = true;
    }

    public void setChangingDatatype() {
      _changingDatatype = true;
    }
  }

  /**
   * Appends the column-list part of a description: an "s" when there are several columns, the
   * optional info text, the table taken from the first column, then the names. The list must not
   * be empty.
   */
  private static void appendTableNameAndColumnList(StringBuilder sb, final String infoText, final List<? extends DBColumn> sourceColumns) {
    sb.append(sourceColumns.size() > 1 ? "s" : "").append(" ");
    if (infoText != null) {
      sb.append(infoText).append(" ");
    }
    sb.append("on table ").append(sourceColumns.get(0).getTable().getName()).append(": ");
    appendColumnList(sb, sourceColumns);
  }

  /**
   * Joins the column names with ", ". For example, columns A and B give "A, B", and an empty list
   * appends nothing.
   */
  private static void appendColumnList(StringBuilder sb, List<? extends DBColumn> sourceColumns) {

    boolean first = true;
    for (DBColumn sourceColumn : sourceColumns) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      sb.append(sourceColumn.getName());
    }
  }

  /**
   * Runs the DDL that alters the stored type of the given columns, all of which must be on one
   * table.
   */
  private static class AlterColumnsLengthStep extends UpgradeStep {
    private final List<DBColumn> _sourceColumns;

    public AlterColumnsLengthStep(List<DBColumn> sourceColumns, String reason) {
      super(ExecOrderKey.ALTER_COLUMN_LENGTH, reason);
      _sourceColumns = sourceColumns;
    }

    public void execute() {
      // The SQL for the whole batch comes from the DDL support as a list of statements. The table
      // name is recorded on the current profiler frame before they run.
      List<String> sqls = getDatabase().getDBDdlSupport().getAlterColumnTypeSQL(_sourceColumns);
      Profiler.peek().setPropertyValue("TableName", getTableName());
      UpgradeOperationUtil.executeSQL(sqls);
    }

    public String getTableName() {
      return _sourceColumns.get(0).getTable().getName();
    }

    public String getColumnName() {
      StringBuilder sb = new StringBuilder();
      appendColumnList(sb, _sourceColumns);
      return sb.toString();
    }

    public String getDescription() {
      assert !_sourceColumns.isEmpty();
      StringBuilder sb = new StringBuilder("Altering length of column");
      appendTableNameAndColumnList(sb, "", _sourceColumns);
      return sb.toString();
    }
  }

  /**
   * Builds its SQL with the same DDL call as AlterColumnsLengthStep and uses the same
   * ALTER_COLUMN_LENGTH order key. Only its description text differs.
   */
  private static class AlterColumnsDatatypeStep extends UpgradeStep {
    private final List<DBColumn> _sourceColumns;

    public AlterColumnsDatatypeStep(List<DBColumn> sourceColumns, String reason) {
      super(ExecOrderKey.ALTER_COLUMN_LENGTH, reason);
      _sourceColumns = sourceColumns;
    }

    public void execute() {
      List<String> sqls = getDatabase().getDBDdlSupport().getAlterColumnTypeSQL(_sourceColumns);
      Profiler.peek().setPropertyValue("TableName", getTableName());
      UpgradeOperationUtil.executeSQL(sqls);
    }

    public String getTableName() {
      return _sourceColumns.get(0).getTable().getName();
    }

    public String getColumnName() {
      StringBuilder sb = new StringBuilder();
      appendColumnList(sb, _sourceColumns);
      return sb.toString();
    }

    public String getDescription() {
      assert !_sourceColumns.isEmpty();
      StringBuilder sb = new StringBuilder("Altering datatype of column");
      appendTableNameAndColumnList(sb, "", _sourceColumns);
      return sb.toString();
    }
  }

  /**
   * Replaces NULLs with each column's default value using one UPDATE on the table, restricted to
   * subtypes that own the column where needed.
   */
  private static class UpdateNullsToDefaultValuesStep extends UpgradeStep {
    private final List<SourceColumn> _sourceColumns;

    private UpdateNullsToDefaultValuesStep(List<SourceColumn> sourceColumns, String reason) {
      super(ExecOrderKey.UPDATE_NULLS_TO_DEFAULT_VALUE, reason);
      assert !sourceColumns.isEmpty();
      _sourceColumns = sourceColumns;
    }

    /**
     * The table comes from the first column. Every column in the list is expected to be on that
     * same table.
     */
    public void execute() {
      SourceColumn sourceColumn = _sourceColumns.get(0);
      IBeforeUpgradeTable table = BeforeUpgradeTableInternalImplDoNotUse.get(sourceColumn.getTable().getName());
      final IBeforeUpgradeUpdateBuilder update = table.update();
      // With one column, the UPDATE sets the column to its default literal WHERE column IS NULL.
      // If the column is on a subtype, it also requires Subtype IN the IDs of the owning types and
      // all their subtypes.
      if (_sourceColumns.size() == 1) {
        String columnName = sourceColumn.getName();
        update.set(columnName, BeforeUpgradeDBFunction.Literal(sourceColumn.getDataType().asPersistentDataType().toSqlLiteral(sourceColumn.getDefaultValue())));
        if (sourceColumn.isOnSubtype()) {
          update.compareIn("Subtype", transformToIDList(getAllOwningSubtypes(sourceColumn)));
        }
        update.getRestriction().compare(columnName, Relop.Equals, null);
      }
      else {
        // With several columns, a row qualifies if any of them is null. Each column is set through
        // a CASE, so only its own nulls change. For example, A with default 0 and B on subtypes 3
        // and 5 give "CASE WHEN A IS NULL THEN 0 ELSE A END" and "CASE WHEN B IS NULL AND Subtype
        // IN (3, 5) THEN ... ELSE B END".
        update.getRestriction().or(new IBeforeUpgradeRestriction.OrRestrictionBuilder() {
          public void build(IBeforeUpgradeRestriction restriction) {
            for (SourceColumn otherSourceColumn : _sourceColumns) {
              String columnName = otherSourceColumn.getName();
              StringBuilder caseExpression = new StringBuilder();
              caseExpression.append("CASE WHEN ").append(columnName).append(" IS NULL");
              if (otherSourceColumn.isOnSubtype()) {
                caseExpression.append(" AND ").append("Subtype");
                appendTypeCodesForSubtypes(caseExpression, otherSourceColumn);
              }
              caseExpression.append(" THEN ").append(otherSourceColumn.getDataType().asPersistentDataType().toSqlLiteral(otherSourceColumn.getDefaultValue()))
                        .append(" ELSE ").append(columnName);
              caseExpression.append(" END");
              update.set(columnName, BeforeUpgradeDBFunction.Literal(caseExpression.toString()));
              restriction.compare(columnName, Relop.Equals, null);
            }
          }
        });
      }
      // The generated SQL is logged only when tests are running.
      update.withLogSQL(InitTab.isRunningTests()).execute();
    }

    public String getTableName() {
      return _sourceColumns.get(0).getTable().getName();
    }

    public String getColumnName() {
      StringBuilder sb = new StringBuilder();
      appendColumnList(sb, _sourceColumns);
      return sb.toString();
    }

    public String getDescription() {
      assert !_sourceColumns.isEmpty();
      StringBuilder sb = new StringBuilder("Updating column");
      appendTableNameAndColumnList(sb, "with default value", _sourceColumns);
      return sb.toString();
    }
  }

  /**
   * Appends the subtype test used inside the CASE. Several owning types give " IN (id1, id2)", and
   * a single one gives " = id".
   */
  private static void appendTypeCodesForSubtypes(StringBuilder expression, SourceColumn sourceColumn) {
    List<IEntityType> subTypes = getAllOwningSubtypes(sourceColumn);
    if (subTypes.size() > 1) {
      expression.append(" IN (");
      boolean first = true;
      for (IEntityType subType : subTypes) {
        if (first) {
          first = false;
        }
        else {
          expression.append(", ");
        }
        expression.append(getIntForSubtype(subType));
      }
      expression.append(")");
    }
    else {
      expression.append(" = ").append(getIntForSubtype(subTypes.get(0)));
    }
  }

  /**
   * Collects every owning entity type of the column, together with all subtypes of each. Each
   * owner's subtypes are added before the owner itself.
   */
  private static List<IEntityType> getAllOwningSubtypes(SourceColumn sourceColumn) {
    IEntityType[] owningTypes = sourceColumn.getOwnerEntityTypes();
    List<IEntityType> subTypes = new ArrayList<IEntityType>();
    for (IEntityType oType : owningTypes) {
      subTypes.addAll(oType.getAllSubtypes());
      subTypes.add(oType);
    }
    return subTypes;
  }

  /**
   * Resolves the database integer ID that stands for the entity subtype's type key.
   */
  private static Integer getIntForSubtype(IEntityType subtype) {
    TypeKey key = SubtypeKeyUtil.getSubtypeKeyForSubType(subtype);
    return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(key);
  }

  /**
   * Maps each subtype to its database ID, keeping the list order, for use in compareIn on the
   * Subtype column.
   */
  private static List<Integer> transformToIDList(List<IEntityType> subtypes) {
    return subtypes.stream().map(ColumnChanges::getIntForSubtype).collect(Collectors.toList());
  }

  /**
   * Nullability change for ordinary columns, run under the CHANGE_COLUMN_NULLABILITY order key.
   */
  private static class AlterColumnsNullabilitiesStep extends AlterColumnsNullabilitiesStepBase {
    private AlterColumnsNullabilitiesStep(List<SourceColumn> changingNullabilityColumns, String reason) {
      super(ExecOrderKey.CHANGE_COLUMN_NULLABILITY, changingNullabilityColumns, reason);
    }
  }

  /**
   * Nullability change for a single primary key column, run under its own
   * CHANGE_PRIMARY_KEY_COLUMN_NULLABILITY order key.
   */
  private static class AlterPrimaryKeyColumnNullabilityStep extends AlterColumnsNullabilitiesStepBase {
    private AlterPrimaryKeyColumnNullabilityStep(SourceColumn primaryKeyColumn, String reason) {
      super(ExecOrderKey.CHANGE_PRIMARY_KEY_COLUMN_NULLABILITY, Collections.singletonList(primaryKeyColumn), reason);
      assert primaryKeyColumn.isKey() : "Column " + primaryKeyColumn.getName() + " is not a primary key";
    }
  }

  /**
   * Shared logic for the nullability steps: it asks the DDL support for the ALTER statements
   * covering all held columns and runs them.
   */
  private static abstract class AlterColumnsNullabilitiesStepBase extends UpgradeStep {
    private final List<DBColumn> _changingNullabilityColumns;

    private AlterColumnsNullabilitiesStepBase(ExecOrderKey execOrder, List<SourceColumn> changingNullabilityColumns,
                                      String reason) {
      super(execOrder, reason);
      // Copies the list into a list of DBColumn, which the DDL support and appendColumnList
      // accept. Later changes to the caller's list do not affect this step.
      _changingNullabilityColumns = new ArrayList<DBColumn>(changingNullabilityColumns);
      assert !_changingNullabilityColumns.isEmpty();
    }

    public void execute() {
      Profiler.peek().setPropertyValue("TableName", getTableName());
      UpgradeOperationUtil.executeSQL(getDatabase().getDBDdlSupport().getAlterColumnNullabilitySQL(_changingNullabilityColumns));
    }

    public String getTableName() {
      return _changingNullabilityColumns.get(0).getTable().getName();
    }

    public String getColumnName() {
      StringBuilder sb = new StringBuilder();
      appendColumnList(sb, _changingNullabilityColumns);
      return sb.toString();
    }

    public String getDescription() {
      assert !_changingNullabilityColumns.isEmpty();
      StringBuilder sb = new StringBuilder("Altering nullability of column");
      appendTableNameAndColumnList(sb, null, _changingNullabilityColumns);
      return sb.toString();
    }
  }

  /**
   * Adds the new columns to the table in one batch, using the definitions prepared in
   * generateSteps. The definitions must be in the same order as the columns.
   */
  static class AddColumnStep extends UpgradeStep {
    private final String _tableName;
    private final List<SourceColumn> _newColumns;
    private final String[] _columnNames;
    private final List<String> _columnDefinitions;

    AddColumnStep(String tableName, List<SourceColumn> newColumns, List<String> columnDefinitions,
                  String reason) {
      super(ExecOrderKey.ADD_COLUMN, reason);
      _tableName = tableName;
      _newColumns = newColumns;
      // The names are captured when the step is built, for use by dropDefaultIfSQLServer after the
      // columns exist.
      _columnNames = newColumns.stream().map(SourceColumn::getName).toArray(String[]::new);
      _columnDefinitions = columnDefinitions;
    }

    /**
     * Runs the ADD COLUMN statements, then asks the DDL support to drop the defaults used in the
     * definitions. That call's name limits it to SQL Server.
     */
    public void execute() {
      String[] sqls = getDatabase().getDBDdlSupport().getAddColumnsSQL(_tableName, _columnDefinitions);
      Profiler.peek().setPropertyValue("TableName", getTableName());
      UpgradeOperationUtil.executeSQL(sqls);
      getDatabase().getDBDdlSupport().dropDefaultIfSQLServer(_tableName, _columnNames);
      // Only if a before-upgrade table wrapper has already been created are its new columns marked
      // as existing, so later update steps that use the wrapper can reference them.
      BeforeUpgradeTableInternalImplDoNotUse table = BeforeUpgradeTableInternalImplDoNotUse.getIfAlreadyCreated(_tableName);
      if (table != null) {
        for (SourceColumn newColumn : _newColumns) {
          DataModelUpgradeUtil.setExists(table.getColumn(newColumn.getName()), true);
        }
      }
    }

    public String getTableName() {
      return _tableName;
    }

    public String getColumnName() {
      StringBuilder sb = new StringBuilder();
      appendColumnList(sb, _newColumns);
      return sb.toString();
    }

    public String getDescription() {
      assert !_columnDefinitions.isEmpty();
      StringBuilder sb = new StringBuilder("Adding new column");
      appendTableNameAndColumnList(sb, "", _newColumns);
      return sb.toString();
    }
  }

  /**
   * Recomputes denorm column values from their source columns, either on the same row (linguistic)
   * or on the row referenced through a foreign key column (search).
   */
  private static class UpdateDenormColumnsStep extends UpgradeStep {
    private final String _tableName;
    private final List<SourceColumn> _allDenormColumnsBeingUpdated;

    private UpdateDenormColumnsStep(String tableName, List<SourceColumn> allDenormColumnsBeingUpdated, String reason) {
      super(ExecOrderKey.UPDATE_DENORM_COLUMNS, reason);
      _tableName = tableName;
      _allDenormColumnsBeingUpdated = allDenormColumnsBeingUpdated;
    }

    /**
     * First one combined UPDATE handles linguistic columns and simple search columns. The search
     * columns it cannot handle are returned and then updated one at a time with a join.
     */
    public void execute() {
      IBeforeUpgradeTable table = BeforeUpgradeTableInternalImplDoNotUse.get(_tableName);
      List<SourceColumn> searchDenormColumnsBeingUpdated = handleLinguisticDenormColumns(table);
      handleSearchDenormColumns(table, searchDenormColumnsBeingUpdated);
    }

    /**
     * Builds a single UPDATE for every column it can express directly. Linguistic columns are set
     * to the search-denorm function applied to their source column. A search column goes here only
     * if it is not on a subtype and its source column is NOT NULL; any other search column is
     * returned for the join-based update.
     */
    private List<SourceColumn> handleLinguisticDenormColumns(IBeforeUpgradeTable table) {
      List<SourceColumn> searchDenormColumnsBeingUpdated = new ArrayList<SourceColumn>();
      boolean hasSomethingToUpdate = false;
      boolean hasSearch = false;
      IBeforeUpgradeUpdateBuilder updateAll = table.update();
      for (SourceColumn sourceColumn : _allDenormColumnsBeingUpdated) {
        switch (sourceColumn.getDenormColumnType()) {
          case LINGUISTIC:
            hasSomethingToUpdate = true;
            updateAll.set(sourceColumn.getName(), BeforeUpgradeDBFunction.Literal(DatabaseDependencies.getDatabase().getDBSupport().wrapWithSearchDenormFunction(sourceColumn.getDenormSourceColumnName())));
            break;
          // The correlated subquery reads the source value from the referenced row, where the
          // referenced table's ID equals this row's foreign key column. This only suits sources
          // that are never null.
          case SEARCH:
            if (!sourceColumn.isOnSubtype()) {
              DBColumn sourceObjectColumn = sourceColumn.getTable().getDBColumn(sourceColumn.getDenormSourceObjectColumnName());
              AbstractTable sourceTable = sourceObjectColumn.getReferencedTable();
              DBColumn sourceColumnInSourceTable = sourceTable.getDBColumn(sourceColumn.getDenormSourceColumnName());
              if (!sourceColumnInSourceTable.isNullableInDatabase()) {
                hasSomethingToUpdate = true;
                hasSearch = true;
                BeforeUpgradeTableInternalImplDoNotUse queryTable = BeforeUpgradeTableInternalImplDoNotUse.get(sourceTable.getName());
                final IBeforeUpgradeSelectBuilder subQuery = queryTable.query();
                subQuery.compare(queryTable.getColumn("ID"), Relop.Equals, updateAll.getColumnRef(sourceColumn.getDenormSourceObjectColumnName()));
                updateAll.set(sourceColumn.getName(), subQuery, subQuery.getColumnRef(sourceColumn.getDenormSourceColumnName()));
              }
              else {
                searchDenormColumnsBeingUpdated.add(sourceColumn);
              }
            }
            else {
              searchDenormColumnsBeingUpdated.add(sourceColumn);
            }

            break;
          default:
            assert false : String.format("Unknown denorm type %s", sourceColumn.getDenormColumnType());
        }
      }
      // Without a subquery-based search column, the UPDATE is limited to rows where at least one
      // linguistic source is not null. If any such search column is present, no restriction is
      // added and every row is updated.
      if (!hasSearch) {
        updateAll.or(new IBeforeUpgradeRestriction.OrRestrictionBuilder() {
          public void build(IBeforeUpgradeRestriction restriction) {
            for (SourceColumn sourceColumn : _allDenormColumnsBeingUpdated) {
              switch (sourceColumn.getDenormColumnType()) {
                case LINGUISTIC:
                  restriction.compare(sourceColumn.getDenormSourceColumnName(), Relop.NotEquals, null);
                  break;
                case SEARCH:
                  //dont do anything here
                  break;
                default:
                  assert false : String.format("Unexpected denorm type %s", sourceColumn.getDenormColumnType());
              }
            }
          }
        });
      }
      // The UPDATE runs only if some column was actually set. For example, a list holding only
      // deferred search columns runs nothing here.
      if (hasSomethingToUpdate) {
        updateAll.execute();
      }
      return searchDenormColumnsBeingUpdated;
    }

    /**
     * Issues one UPDATE per deferred search column. Each joins the referenced table through the
     * foreign key column, skips rows whose source value is null, and sets the denorm column to the
     * joined value.
     */
    private void handleSearchDenormColumns(IBeforeUpgradeTable table, List<SourceColumn> searchDenormColumnsBeingUpdated) {
      for (SourceColumn sourceColumn : searchDenormColumnsBeingUpdated) {
        IBeforeUpgradeUpdateBuilder update = table.update();
        assert sourceColumn.getDenormColumnType() == DenormColumnType.SEARCH;
        DBColumn sourceObjectColumn = sourceColumn.getTable().getDBColumn(sourceColumn.getDenormSourceObjectColumnName());
        AbstractTable sourceTable = sourceObjectColumn.getReferencedTable();
        BeforeUpgradeTableInternalImplDoNotUse queryTable = BeforeUpgradeTableInternalImplDoNotUse.get(sourceTable.getName());
        IBeforeUpgradeQueryableTable joinSourceTable = update.getQueryableTable().join(sourceColumn.getDenormSourceObjectColumnName(), queryTable);
        String denormSourceColumnName = sourceColumn.getDenormSourceColumnName();
        joinSourceTable.compare(denormSourceColumnName, Relop.NotEquals, null);
        update.set(sourceColumn.getName(), joinSourceTable.getColumnRef(denormSourceColumnName));
        // A subtype column is only written for rows whose Subtype ID belongs to one of its owning
        // types or their subtypes.
        if (sourceColumn.isOnSubtype()) {
          update.compareIn("Subtype", transformToIDList(getAllOwningSubtypes(sourceColumn)));
        }
        SourceColumn sourceColumnInSourceTable = (SourceColumn) sourceTable.getDBColumn(denormSourceColumnName);
        // When the source column is shared by more than one entity type, the column's search
        // metadata may name a source subtype. The update then also requires the foreign key to
        // point to a source row of that subtype or one of its subtypes.
        if (sourceColumnInSourceTable.getOwnerEntityTypes().length > 1) {
          DBTable dbTable = (DBTable) getDatabase().getDataModel().getAbstractDBTablesByName().get(_tableName);
          IEntityTypeInternal entityType = dbTable.getTableMetadata().getType();
          // Scans this table's entity properties for the column property whose column name matches
          // the denorm column, ignoring case.
          for(IQueryablePropertyInfo propertyInfo : entityType.getTypeInfo_Entity().getProperties()) {
            if (propertyInfo instanceof IColumnPropertyInfo) {
              IColumnPropInfoInternal columnPropertyInfo = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) propertyInfo);
              if (columnPropertyInfo.getColumnName().equalsIgnoreCase(sourceColumn.getName())) {
                SearchColumnNode searchColumnNode = (SearchColumnNode) columnPropertyInfo.getFieldNode();
                String sourceSubtypeStr = searchColumnNode.getSourceSubtype();
                if (sourceSubtypeStr != null) {
                  // The subtype name from the metadata is resolved through the type system with
                  // the "entity." prefix.
                  IEntityType sourceSubtype = (IEntityType) TypeSystem.getByFullName("entity." + sourceSubtypeStr);
                  List<IEntityType> subTypes = new ArrayList<IEntityType>();
                  subTypes.addAll(sourceSubtype.getAllSubtypes());
                  subTypes.add(sourceSubtype);
                  IBeforeUpgradeSelectBuilder filterSubQuery = queryTable.query();
                  filterSubQuery.compareIn("Subtype", transformToIDList(subTypes));
                  update.subselect(sourceColumn.getDenormSourceObjectColumnName(), InOperation.CompareIn,
                          filterSubQuery, "ID");
                  // Stops the property scan after the first matching property that has a source
                  // subtype, so only one subtype filter is added.
                  break;
                }
              }
            }
          }
        }
        update.execute();
      }
    }

    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getOtherInfo() {
      return super.getOtherInfo();
    }

    public String getColumnName() {
      StringBuilder sb = new StringBuilder();
      appendColumnList(sb, _allDenormColumnsBeingUpdated);
      return sb.toString();
    }

    public String getDescription() {
      assert !_allDenormColumnsBeingUpdated.isEmpty();
      StringBuilder sb = new StringBuilder("Update denorm column");
      appendTableNameAndColumnList(sb, "", _allDenormColumnsBeingUpdated);
      return sb.toString();
    }
  }

  /**
   * Changes the collation of one denorm column to the given linguistic search collation. It is
   * scheduled under the UPDATE_DENORM_COLUMNS order key.
   */
  private static class AlterColumnCollationStep extends UpgradeStep {
    private final DBColumn _dbColumn;
    private final String _newCollation;

    public AlterColumnCollationStep(DBColumn dbColumn, String newCollation, String reason) {
      super(ExecOrderKey.UPDATE_DENORM_COLUMNS, reason);
      _dbColumn = dbColumn;
      _newCollation = newCollation;
    }

    @Override
    public void execute() {
      Profiler.peek().setPropertyValue("TableName", getTableName());
      // The DDL support builds the statement from the column's table, the column and the collation
      // name.
      UpgradeOperationUtil.executeSQL(getDBDdlSupport().getAlterColumnCollationSql(_dbColumn.getTable(), _dbColumn, _newCollation));
    }

    public String getTableName() {
      return _dbColumn.getTable().getName();
    }

    public String getColumnName() {
      return _dbColumn.getName();
    }

    public String getDescription() {
      return "Altering collation of denorm column " + getColumnName() + " on table " + getTableName() + " to collation " + _newCollation;
    }
  }
}
