/*
 * Represents a column tied to a table alias provider and, optionally, to an entity property. Each
 * constructor that takes a provider registers the new column with it through init. SQL is rendered
 * by looking up the property's column metadata and qualifying it either by the provider or by a
 * provider built from the real table name. Values are converted before use, and equality rests on
 * the property and the alias string.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;

@SuppressWarnings( "serial" )
public class DBColumnData implements TableObjectColumn {
  /**
   * Null when the column is built from a provider alone; convertValue, isEditable and
   * getPropertyName check for that.
   */
  private IEntityPropertyInfo _property;
  private TableAliasProvider _tableSuffix;

  /**
   * Leaves both fields null and registers nothing.
   */
  protected DBColumnData() {}

  public DBColumnData(TableAliasProvider tableSuffix) {
    _property = null;
    _tableSuffix = tableSuffix;
    init(tableSuffix);
  }

  /**
   * Called from the constructors after both fields are set; a subclass override runs before that
   * subclass's own fields are assigned.
   */
  protected void init(TableAliasProvider tableSuffix) {
    tableSuffix.addDBColumn(this);
  }

  public DBColumnData(IEntityPropertyInfo property, TableAliasProvider tableSuffix) {
    _property = property;
    _tableSuffix = tableSuffix;
    init(tableSuffix);
  }

  public Object convertValue(Object value) {
    // A bean becomes its id, and a string for a typekey property becomes the typekey found by that
    // code; any other value passes through unchanged.
    if (value instanceof KeyableBean) {
      return ((KeyableBean) value).getId();
    }
    if (getProperty() != null && getProperty().isTypekey() && value instanceof String) {
      ITypeList typeList = (ITypeList)getProperty().getFeatureType();
      return typeList.getTypeKey((String)value);
     }
    return value;
  }

  public boolean isAggregate() {
    return false;
  }

  public boolean isEditable() {
    // Needs a property whose owning type is editable; a column with no property is never editable.
    return getProperty() != null && getProperty().getOwnersType().isEditable();
  }

  public boolean isNullable() {
    return DatabaseDependencies.getTableMetadataFactory().getColumn(getProperty()).isNullOK();
  }

  public IDataType getDataType() {
    return DBColumnMetadata.getColumn(getProperty()).getDataType();
  }

  /**
   * Appends the SQL corresponding to this "column".
   * Subclasses override.
   * @param useAlias - whether to qualify the column with the table alias.
   */
  public void appendColumnSQL(boolean useAlias, StringBuffer sb) {
    appendSQLForColumn(_property, useAlias, sb);
  }

  protected void appendSQLForColumn(IEntityPropertyInfo property, boolean includeAlias, StringBuffer sb) {
    DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn(property);
    if (column == null) {
      throw new IllegalArgumentException("Cannot find database column for property " + property);
    }
    // With an alias, the column is qualified by this column's provider; otherwise it is qualified
    // by a provider made from the column's real table name.
    column.appendFullyQualifiedColumn(includeAlias ? _tableSuffix : new EmptyProvider(column.getTable().getTableName()), sb);
  }

  public String getColumnAliasForSelectJoin() {
    return DatabaseDependencies.getTableMetadataFactory().getColumn(this.getProperty()).getColumnName();
  }

  public TableAliasProvider getTableSuffix() {
    return _tableSuffix;
  }

  public String getExposedTableName() {
    return _tableSuffix.getAlias();
  }

  public String getPropertyName() {
    IEntityPropertyInfo property = getProperty();
    return property == null ? null : property.getName();
  }

  public String getColumnName() {    
    return getExposedTableName() + "." + DatabaseDependencies.getTableMetadataFactory().getColumn(this.getProperty()).getColumnName();
  }

  public IEntityPropertyInfo getProperty() {
    return _property;
  }
  
  public QueryColumnBeanPath makeQueryPath() {
    return new QueryColumnBeanPath(_property);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DBColumnData)) return false;

    final DBColumnData dbColumnData = (DBColumnData) o;

    // Properties must match, with two nulls counting as equal; providers match by alias string,
    // not by identity.
    if (_property != null ? !_property.equals(dbColumnData._property) : dbColumnData._property != null) {
      return false;
    }
    return _tableSuffix.getAlias().equals(dbColumnData._tableSuffix.getAlias());
  }

  public int hashCode() {
    int result;
    result = (_property != null ? _property.hashCode() : 0);
    // Combines the same two parts that equals compares, so equal columns hash alike.
    result = 29 * result + _tableSuffix.getAlias().hashCode();
    return result;
  }

  public TableObjectColumn getAliasColumn() {
    // Inline view tables get a wrapper that renders the column through the view's alias; other
    // providers use this column as it is.
    return _tableSuffix instanceof TableObjectImpl && ((TableObjectImpl)_tableSuffix).isInlineView()
      ? new AliasOnlyDBColumn(this) : this;
  }
}
