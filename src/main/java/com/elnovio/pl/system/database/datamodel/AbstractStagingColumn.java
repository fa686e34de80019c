/*
 * Base for a staging-table column that optionally mirrors a source column and registers itself
 * with that source column when constructed. Name, default value, histogram and nullability come
 * from the source column when one is present. Foreign-key, type-key and identity checks answer
 * false by default. Subclasses supply the insert-select expression and may override the index
 * hooks. The data type is not set by the constructor and is assigned through setDataType.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.util.Assert;

import gw.datatype.IDataType;
import gw.entity.ITypeList;
import gw.pl.persistence.core.Bundle;

public abstract class AbstractStagingColumn
  implements DBColumn
{
  IDataType _dataType;
  DBStagingTable _stagingTable;
  SourceColumn _sourceColumn;
  private DBCatalogSupport _dbCatalogSupport;
  /**
   * Whether the column physically exists in the staging table; also decides integrityCheckContents
   * and whether unload is allowed.
   */
  private boolean _physicalColumn;

  AbstractStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn, boolean createPhysicalColumn)
  {
    this._dbCatalogSupport = getDb().getDBCatalogSupport();
    this._stagingTable = stagingTable;
    this._sourceColumn = sourceColumn;
    this._physicalColumn = createPhysicalColumn;

    // Links the source column back to this staging column so either side can reach the other.
    if (sourceColumn != null)
      sourceColumn.setStagingColumn(this);
  }

  @Override
  public String getName()
  {
    // A column without a source column has no name; the assertion reports that.
    if (this._sourceColumn == null) {
      Assert.check("_sourceColumn expected to be non-null");
    }
    return this._sourceColumn.getName();
  }

  public String getQualifiedName(String exposedTableName)
  {
    return exposedTableName + "." + getName();
  }

  @Override
  public IDataType getDataType()
  {
    return this._dataType;
  }

  @Override
  public boolean isNullableInDatabase()
  {
    // Not nullable only when the source column is not nullable and has a default; a not-null
    // source column with no default still gives a nullable staging column.
    if ((this._sourceColumn != null) && (!this._sourceColumn.isNullableInDatabase()) && (this._sourceColumn.getDefaultValue() != null)) {
      return false;
    }

    return true;
  }

  @Override
  public boolean isIdentity()
  {
    return false;
  }

  @Override
  public Object getDefaultValue()
  {
    return this._sourceColumn == null ? null : this._sourceColumn.getDefaultValue();
  }

  private boolean mapsToTypeKeyColumn()
  {
    return false;
  }

  @Override
  public boolean createHistogram() {
    return (this._sourceColumn != null) && (this._sourceColumn.createHistogram());
  }

  @Override
  public ITypeList getAssociatedTypeList() {
    // mapsToTypeKeyColumn is false here, so this returns null unless a subclass overrides it.
    return mapsToTypeKeyColumn() ? this._sourceColumn.getAssociatedTypeList() : null;
  }

  @Override
  public AbstractTable getReferencedTable()
  {
    return null;
  }

  public AbstractTable getTable()
  {
    return _stagingTable;
  }

  public boolean isSubtypeColumn() {
    return false;
  }

  @Override
  public boolean isTypeKey() {
    return false;
  }

  public abstract String getInsertSelectString(LoaderIntegrityCheckContainerContext loaderIntegrityCheckContainerContext, String paramString);

  public String getInsertSelectStringForUnload(String exposedTableName, String tableAlias)
  {
    Assert.check(isPhysicalColumn() ? null : getName() + " is not a physical column");
    // Qualifies with the alias when one is given, else with the exposed table name.
    return getQualifiedName(null != tableAlias ? tableAlias : exposedTableName);
  }

  public String getUniquenessIntegrityCheckAgainstSourceTableString(LoaderIntegrityCheckContainerContext lvcc)
  {
    // Passes a null second argument to the subclass's insert-select expression.
    return getInsertSelectString(lvcc, null);
  }

  public Object translateSourceObjectToStagingTableObject(Bundle bundle, EntityRow def, Object sourceObject) {
    return sourceObject;
  }

  public void buildLoadIntegrityChecksList(LoaderIntegrityCheckContainer loaderIntegrityChecks)
  {
  }

  boolean buildColumnIndexes()
  {
    return false;
  }

  String getColumnIndexPrefix()
  {
    return "";
  }

  boolean multipleInstancesAllowedPerTable()
  {
    return false;
  }

  /**
   * By default the column index is one ascending key on this column.
   */
  DBKeyColumn[] getColumnIndexKeyColumns()
  {
    return new DBKeyColumn[]{new DBKeyColumn(this, true)};
  }

  void setDataType(IDataType dataType)
  {
    this._dataType = dataType;
  }

  @Override
  public boolean isPhysicalColumn() {
    return this._physicalColumn;
  }

  @Override
  public boolean isPersistentForeignKey()
  {
    return false;
  }

  @Override
  public boolean isConstraintBackedForeignKey()
  {
    return false;
  }

  @Override
  public boolean isEncrypted()
  {
    return getDataType().asPersistentDataType().isEncrypted();
  }

  public SourceColumn getSourceColumn()
  {
    return this._sourceColumn;
  }

  public boolean areNullValuesAllowed()
  {
    // Unlike isNullableInDatabase, this follows the source column's nullability alone and ignores
    // its default.
    if (this._sourceColumn == null) {
      return true;
    }
    return this._sourceColumn.isNullableInDatabase();
  }

  public boolean integrityCheckContents()
  {
    return this._physicalColumn;
  }

  boolean isForeignKeyColumn() {
    return false;
  }

  Database getDb() {
    return DatabaseDependencies.getDatabase();
  }

  public boolean getIndexUniqueness() {
    return false;
  }

  public String getIndexDescription() {
    // Builds text such as Index on (Name) or, for a unique index, Unique index on (A, B).
    StringBuilder sb = new StringBuilder();
    if (getIndexUniqueness())
      sb.append("Unique i");
    else {
      sb.append("I");
    }
    sb.append("ndex on (");
    DBKeyColumn[] columns = getColumnIndexKeyColumns();
    for (int ctr = 0; ctr < columns.length; ctr++) {
      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(columns[ctr].getName());
    }
    sb.append(")");
    return sb.toString();
  }
}
