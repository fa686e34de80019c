/*
 * Shared base for before-upgrade DML builders that assign values to the columns of one table.
 * Callers map target columns to sources through mapColumnBase, which checks that the target
 * belongs to the table and is not yet mapped, rejects DBFunction sources, turns raw columns into
 * cached references and type-checks column sources. For a run, prepareToExecute snapshots the
 * mappings and setupDefaultBehavior then fills unmapped bookkeeping and defaulted columns.
 * cleanupAfterExecute restores the snapshot, so defaults added for one run are dropped afterwards.
 * Column references are cached per column, so repeated lookups return the same reference object.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import entity.Editable;
import entity.KeyableBean;
import entity.Retireable;
import entity.Versionable;

import gw.api.database.DBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class BeforeUpgradeDMLBuilderWithMapBase implements IQueryableTable
{
  protected final BeforeUpgradeTableInternalImplDoNotUse _table;
  /**
   * Cache of references keyed by column; the queryable table bound into a reference is whichever
   * one was passed on its first lookup.
   */
  private final Map<IBeforeUpgradeReadOnlyColumn, IBeforeUpgradeColumnRefInternal> _columnRefs;
  protected String _descriptionForTheQuery;
  protected boolean _isLogSQL;
  /**
   * For a destination column, we can either use the specified source column or a specified value.
   * A specified value can either be:
   * <ul>
   *   <li>An IBeforeUpgradeColumnRefInternal reference to a source column</li>
   *   <li>An expression that does a function on a column</li>
   *   <li>A literal value that will be written out as a constant</li>
   *   <li>A sub-query that returns a value</li>
   *   <li>A literal null (to specifically indicate a defined null value should be stored)</li>
   * </ul>
   */
  protected Map<IBeforeUpgradeColumnRefInternal, Object> _mappedValues;
  /**
   * Snapshot of _mappedValues, non-null only between prepareToExecute and cleanupAfterExecute;
   * setupDefaultBehavior asserts on it to enforce that order.
   */
  private Map<IBeforeUpgradeColumnRefInternal, Object> _mappedValuesCopy;
  /** If set to true, then the default logic in subclasses may be skipped */
  protected boolean _isSkipDefaultBehavior;
  
  protected BeforeUpgradeDMLBuilderWithMapBase(
    final BeforeUpgradeTableInternalImplDoNotUse table)
  {
    _table = table;
    _columnRefs = new HashMap<>();
    _descriptionForTheQuery = null;
    _isLogSQL = false;
    // Insertion-ordered, so iteration follows the order in which columns were mapped, with
    // defaults after the explicit mappings.
    _mappedValues = new LinkedHashMap<>();
    _mappedValuesCopy = null;
  }

  @Override
  public BeforeUpgradeTableInternalImplDoNotUse getTable()
  {
    return _table;
  }

  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(final String columnName)
  {
    return getColumnRef(getTable().getColumn(columnName));
  }

  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(final IBeforeUpgradeReadOnlyColumn column)
  {
    return getColumnRefWithCaching(column, this);
  }

  /**
   * Overridable hook for getting a target column's reference; by default it returns the same
   * cached reference used for reads.
   */
  protected IBeforeUpgradeColumnRefInternal getColumnRefForTarget(final IBeforeUpgradeColumn column)
  {
    return getColumnRef(column);
  }

  protected IBeforeUpgradeColumnRefInternal getColumnRefWithCaching(final IBeforeUpgradeReadOnlyColumn column,
      final IQueryableTable table)
  {
    IBeforeUpgradeColumnRefInternal columnRef = _columnRefs.get(column);
    if (columnRef == null)
    {
      // The cast assumes every column passed in is a BeforeUpgradeColumnImpl.
      columnRef = new ColumnQueryableTerm((BeforeUpgradeColumnImpl) column, table);
      _columnRefs.put(column, columnRef);
    }
    return columnRef;
  }

  protected final String getTableName()
  {
    return _table.getName();
  }

  protected final void checkTargetBeforeMap(final IBeforeUpgradeColumnRefInternal targetColumnRef)
  {
    if (targetColumnRef == null)
    {
      throw new NullPointerException();
    }

    BeforeUpgradeSelectBuilder.verifyColumn(targetColumnRef.getColumn(), _table);

    // Mapping the same target twice is rejected here, so an explicit mapping is never silently
    // replaced; the default-filling path skips mapped columns instead of throwing.
    if (_mappedValues.containsKey(targetColumnRef))
    {
      throw new IllegalArgumentException("Column \"" + targetColumnRef.getColumnName() + "\" is already mapped.");
    }
  }

  protected void checkValueBeforeMap(final IBeforeUpgradeColumnRefInternal targetColumnRef, final Object source)
  {
    if (source instanceof DBFunction)
    {
      throw new IllegalArgumentException("Source value cannot be an instance of DBFunction. "
          + "Please use gw.api.database.upgrade.before.BeforeUpgradeDBFunction.");
    }
  }

  protected void mapColumnBase(final IBeforeUpgradeColumn targetColumn, Object source)
  {
    final IBeforeUpgradeColumnRefInternal
      targetColumnRef = getColumnRefForTarget(targetColumn);

    checkTargetBeforeMap(targetColumnRef);
    checkValueBeforeMap(targetColumnRef, source);

    // A raw column source is swapped for this builder's cached reference, so the type check below
    // and the stored mapping both use the reference.
    if (source instanceof BeforeUpgradeColumnImpl)
    {
      source = getColumnRef((BeforeUpgradeColumnImpl) source);
    }

    if (source instanceof BeforeUpgradeDBFunctionWithOneColumn)
    {
      ((BeforeUpgradeDBFunctionWithOneColumn) source).setColumnRef(this);
    }

    // Only column-reference sources are type-checked; literals, functions and sub-queries are
    // stored unchecked. Example: a VARCHAR target with an INTEGER source passes through
    // isImplicitCast, while an INTEGER target with a VARCHAR source throws.
    if (source instanceof IBeforeUpgradeColumnRefInternal)
    {
      BeforeUpgradePersistentTypeRepresentation targetRepresentation =
          ((BeforeUpgradeColumnImpl) targetColumn).getTypeRepresentationInDatabase();
      assert targetRepresentation != null;
      assert targetRepresentation.getJdbcType() != null;

      BeforeUpgradePersistentTypeRepresentation sourceRepresentation =
        ((IBeforeUpgradeColumnRefInternal) source).getTypeRepresentationInDatabase();
      assert sourceRepresentation != null;

      if (targetRepresentation.getJdbcType() == sourceRepresentation.getJdbcType())
      {
        // JdbcTypes are the same - cool
      }
      // ...or jdbcTypes are different, but equivalents -- cool
      else if (isImplicitCast(targetRepresentation, sourceRepresentation))
      {
          
      }
      else
      {
        throw new IllegalArgumentException(
            "Target column \"" + targetColumn.getName() + "\" on table \"" + targetColumn.getTable().getName()
                + "\" does not have the same JDBC type as the source column \""
                + ((IBeforeUpgradeColumnRefInternal) source).getColumnName() + "\": "
                + targetRepresentation.getJdbcType() + " vs " + sourceRepresentation.getJdbcType());
      }
    }
    _mappedValues.put(targetColumnRef, source);
  }

  /**
   * Identifies cases where the target and source types are not the same but are treated as an implicit cast.
   */
  private boolean isImplicitCast(BeforeUpgradePersistentTypeRepresentation targetRepresentation, BeforeUpgradePersistentTypeRepresentation sourceRepresentation){
    GWJdbcType targetJdbcType = targetRepresentation.getJdbcType();
    GWJdbcType sourceJdbcType = sourceRepresentation.getJdbcType();
  
    // A source with no JDBC type is accepted for any target, whatever the target type is.
    if(sourceJdbcType == null){
      // If sourceType is null insert it as is.
      return true;
    }
    //Implicit cast for varchar target type
    else if( targetJdbcType.equals(GWJdbcType.VARCHAR)
             && (sourceJdbcType.equals(GWJdbcType.CLOB)
                 || sourceJdbcType.equals(GWJdbcType.INTEGER))){
      return true;
    }
    //Implicit cast for clob target type
    else if( targetJdbcType.equals(GWJdbcType.CLOB)
             && (sourceJdbcType.equals(GWJdbcType.VARCHAR)
                 || sourceJdbcType.equals(GWJdbcType.INTEGER))){
      return true;
    }
    //Implicit cast for BigInt target type
    else if( targetJdbcType.equals(GWJdbcType.BIGINT)
             && (sourceJdbcType.equals(GWJdbcType.INTEGER))){
      return true;
    }
    //Implicit cast for integer target type
    else if( targetJdbcType.equals(GWJdbcType.INTEGER)
             && (sourceJdbcType.equals(GWJdbcType.BIGINT))){
      return true;
    }
    //Implicit cast for BigInt target type
    else if( targetJdbcType.equals(GWJdbcType.BIGINT)
             && (sourceJdbcType.equals(GWJdbcType.DECIMAL))){
      return true;
    }
    else{
      return false;
    }
  }

  protected final boolean isTargetKeyable()
  {
    AbstractTable abstractTable = _table.getDatamodelTable();
    // Keyable here means the datamodel table defines an ID column; a table with no datamodel
    // definition is never keyable.
    return (abstractTable != null) && (abstractTable.getDBColumn("ID") != null);
  }

  protected final boolean isAutoGeneratedIDs()
  {
    final BeforeUpgradeColumnImpl
      column = _table.getColumn(KeyableBean.ID_DYNPROP.getColumnName());
    return column.exists() && ! _mappedValues.containsKey(getColumnRefForTarget(column));
  }

  protected void setupDefaultBehavior(final long startID)
  {
    // When skipped, none of the defaults below are added and only the explicit mappings are used.
    if (!_isSkipDefaultBehavior)
    {
      // prepareToExecute must already have been called
      assert _mappedValuesCopy != null;

      // Each default is stored only if the column exists and is still unmapped, so explicit
      // mappings always take precedence.
      mapColumnIfExistsAndNotAlreadyMapped(Versionable.BEANVERSION_DYNPROP, 0);

      final UpgraderContext context = UpgraderContext.getActiveContext();
      // Create/update times and users are filled unless the active context reports a new database.
      // With no context, which the assertion allows only in tests, they are still filled, with a
      // null user ID.
      if (context == null || !context.isNewDatabase())
      {
        assert context != null || InitTab.isRunningTests();

        // One timestamp serves both create and update time, so the two values are equal.
        final Timestamp now = new Timestamp(PLDependencies.getSystemClock().getDateTime().getTime());
        mapColumnIfExistsAndNotAlreadyMapped(Editable.CREATETIME_DYNPROP, now);
        mapColumnIfExistsAndNotAlreadyMapped(Editable.UPDATETIME_DYNPROP, now);
  
        final Long systemUserID = (context != null) ? context.getSystemUserId() : null;
        mapColumnIfExistsAndNotAlreadyMapped(Editable.CREATEUSER_DYNPROP, systemUserID);
        mapColumnIfExistsAndNotAlreadyMapped(Editable.UPDATEUSER_DYNPROP, systemUserID);
      }
      mapColumnIfExistsAndNotAlreadyMapped(Retireable.RETIRED_DYNPROP, 0L);

      AbstractTable datamodelTable = _table.getDatamodelTable();
      // Datamodel defaults are applied last, so the bookkeeping values above win for any column
      // both would cover.
      if (datamodelTable != null) {
        // For every not-nullable column with a defined default value
        Arrays.stream(datamodelTable.getDBColumns())
            .filter(dbColumn -> !dbColumn.isNullableInDatabase())
            .filter(dbColumn -> dbColumn.getDefaultValue() != null)
            .forEach(dbColumn -> mapColumnIfExistsAndNotAlreadyMapped(dbColumn.getName(), dbColumn.getDefaultValue()));
      }
    }
  }

  protected final void mapColumnIfExistsAndNotAlreadyMapped(
      final DynamicEntityPropertyInfoReference<?> dynProperty, final Object defaultValue)
  {
    mapColumnIfExistsAndNotAlreadyMapped(dynProperty.getColumnName(), defaultValue);
  }

  private void mapColumnIfExistsAndNotAlreadyMapped(final String columnName, final Object defaultValue)
  {
    final BeforeUpgradeColumnImpl
      column = _table.getColumn(columnName);
    if (column.exists())
    {
      final IBeforeUpgradeColumnRefInternal columnRef = getColumnRefForTarget(column);
      if (! _mappedValues.containsKey(columnRef))
      {
        _mappedValues.put(columnRef, defaultValue);
      }
    }
  }

  protected final void prepareToExecute()
  {
    assert _mappedValuesCopy == null;
    // The copy is taken before defaults are added, and the assertion rejects a second prepare
    // without a cleanup in between.
    _mappedValuesCopy = new LinkedHashMap<>(_mappedValues);
  }

  protected final void cleanupAfterExecute()
  {
    // Restores the pre-default mappings, discarding the defaults added for this run.
    _mappedValues = _mappedValuesCopy;
    _mappedValuesCopy = null;
  }

  protected void maybeUpdateKeyGenerator(final long potentialNewLargestID, final String tableName)
  {
    final UpgradeKeyGenerator
      keyGenerator = (UpgradeKeyGenerator) DatabaseDependencies.getDatabase().getKeyGenerator();
    // The cast requires the database's key generator to be an UpgradeKeyGenerator; the candidate
    // largest ID is handed to it per table name.
    keyGenerator.maybeSetNewMaxID(tableName, potentialNewLargestID);
  }

  /**
   * Pairs a sub-query builder with the term it selects.
   */
  static class SubQueryData
  {
    public final BeforeUpgradeSelectBuilder _subQuery;
    public final IQueryableTermRHS _selectColumn;

    SubQueryData(
      final BeforeUpgradeSelectBuilder subQuery,
      final IQueryableTermRHS selectColumn)
    {
      _subQuery = subQuery;
      _selectColumn = selectColumn;
    }
  }
}
