/*
 * Ties an entity property, or none, to a table object within a query, and resolves that pair to
 * SQL column references through the table metadata factory and the table's alias. convertValue
 * prepares bean values for the database, turning beans into IDs and typekey strings into typekeys.
 * equals and hashCode use only the property and the table alias, so instances over different table
 * objects with the same alias are equal.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;

public class DBColumnData implements TableObjectColumn
{
  /**
   * Not-null if this<code>DBColumnData</code> represents a simple Bean field, otherwise null
   */
  private IEntityPropertyInfo _property;
  /**
   * Supplies the alias for column references; equals, hashCode and every alias-based method
   * dereference it, so it must be non-null.
   */
  private TableObject _tableObject;

  protected DBColumnData() {
  }

  /**
   * Leaves the property null: getPropertyName then returns null, isEditable returns false and
   * convertValue does no typekey conversion.
   */
  public DBColumnData(TableObject tableObject) {
    this(null, tableObject);
  }
    
  public DBColumnData(IEntityPropertyInfo property, TableObject tableObject) {
    _property = property;
    _tableObject = tableObject;
  }

  /**
   * Converts (if necessary) a given beanValue to the value that should be
   * sent to the database for this column
   *
   * @param beanValue - value from the bean
   * @return corresponding value for the database
   */
  public Object convertValue(Object beanValue) {
    // If given a KeyableBean, return the key (that will become an FK)
    // instead of the value
    if ( beanValue instanceof KeyableBean ) {
      return ((KeyableBean) beanValue).getID();
    } else {
      // if given a typekey string for a typekey property, convert it to the type key
      if ( getProperty() != null && InternalMethods.asIQueryablePropertyInfoInternal(getProperty()).isTypekey() && beanValue instanceof String) {
        // The property's feature type is the type list for a typekey property, and the string is
        // looked up in it.
        ITypeList typeList = (ITypeList) getProperty().getFeatureType();
        return typeList.getTypeKey((String) beanValue);
      } else {
        return beanValue;
      }
    }
  }

  public boolean isAggregate() {
    return false;
  }

  public boolean isEditable() {
    return getProperty() != null && InternalMethods.asIEntityTypeInternal(getProperty().getOwnersType_Entity()).isEditable();
  }

  public boolean isNullable() {
    // Needs a property-backed column, since the property goes straight to the metadata lookup with
    // no null check.
    return DatabaseDependencies.getTableMetadataFactory().getColumn(getProperty()).isNullOK();
  }

  public IDataType getDataType() {
    return DBColumnMetadata.getColumn(getProperty()).getDataType();
  }

  @Override
  public ValueExpression getValueExpression() {
    DBColumnMetadata column =
      DatabaseDependencies.getTableMetadataFactory().getColumn(_property);

    // A property without a database column fails here with the property named in the message.
    if (column == null) {
      throw new IllegalArgumentException("Cannot find database column for property " + _property);
    }

    return FieldExpressions.createColumnReferenceByName(_tableObject.getTableAliasStore().
                                                           getAlias(), column.getColumnName());
  }

  /**
   * Resolves any given property against this column's table alias, not only its own property;
   * alias t1 and column Name give t1.Name.
   */
  public String getColumnName(final IEntityPropertyInfo property) {
    DBColumnMetadata column =
      DatabaseDependencies.getTableMetadataFactory().getColumn(property);

    if (column == null) {
      throw new IllegalArgumentException("Cannot find database column for property " + property);
    }

    return _tableObject.getTableAliasStore().getAlias() + "." + column.getColumnName();
  }

  public String getColumnAliasForSelectJoin() {
    // Bare column name, without the alias prefix that getColumnName adds.
    return DatabaseDependencies.getTableMetadataFactory().getColumn(getProperty()).getColumnName();
  }

  @Override
  public TableObject getTableObject()
  {
    return _tableObject;
  }

  public String getExposedTableName()
  {
    return _tableObject.getTableAliasStore().getAlias();
  }

  @Override
  public String getPropertyName()
  {
    final IEntityPropertyInfo property = getProperty();
    return property == null ? null : property.getName();
  }
  
  public String getColumnName()
  {
    // Same dotted form as getColumnName(property), but for this column's own property and without
    // the missing-column check.
    return getExposedTableName() + "." +
      DatabaseDependencies.getTableMetadataFactory().getColumn(getProperty()).getColumnName();
  }

  @Override
  public IEntityPropertyInfo getProperty()
  {
    return _property;
  }

  public QueryColumnBeanPath makeQueryPath()
  {
    return new QueryColumnBeanPath(_property, _tableObject);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DBColumnData)) return false;

    final DBColumnData dbColumnData = (DBColumnData)o;

    if (_property != null ? !_property.equals(dbColumnData._property) : dbColumnData._property != null) return false;
    // Aliases are compared null-safely: two null aliases match.
    if (_tableObject.getTableAliasStore().getAlias() != null ?
        !_tableObject.getTableAliasStore().getAlias().equals(dbColumnData._tableObject.getTableAliasStore().getAlias()) :
        dbColumnData._tableObject.getTableAliasStore().getAlias() != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = (_property != null ? _property.hashCode() : 0);

    // A null property or alias contributes 0, in line with equals treating two nulls as equal.
    result = 29 * result + (_tableObject.getTableAliasStore().getAlias() != null ? _tableObject.getTableAliasStore().getAlias().hashCode() : 0);

    return result;
  }

  public TableObjectColumn getAliasColumn() {
    // Only an inline-view TableObjectImpl gets the InlineViewDBColumn wrapper; any other table
    // object returns this column as is.
    return _tableObject instanceof TableObjectImpl && _tableObject.isInlineView() ? new InlineViewDBColumn(this) : this;
  }
}
