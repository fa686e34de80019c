/*
 * Turns one query column into SQL syntax nodes: an ORDER BY sort expression through
 * appendOrderExpression, and a SELECT list entry through getSelectExpression. Each column holds a
 * bean path, an optional alias and its own table object. The bean path yields the leaf property,
 * whose database column name is looked up in the table metadata factory. The table qualifier comes
 * from the path's table object when it has one, otherwise from the column's own table object.
 * Aliases and character-based data types change the output: an alias replaces the qualified name,
 * and collation names from the database support are attached where the database supplies them.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.SortColumn;
import com.elnovio.pl.system.database.sql.SortDirection;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.OrderExpressions;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;

import java.io.Serializable;

public abstract class SelectColumn implements Serializable, Cloneable {

  /*
   * Represents a column in a SELECT, ORDER BY or GROUP BY clause.
   *
   * @internal
   */

  protected QueryColumnBeanPath _path;

  /**
   * Stays null until setAlias is called. A non-null alias makes ORDER BY refer to the alias
   * instead of the qualified column.
   */
  private String _alias = null;

  /**
   * Fallback table whose alias qualifies the column when the bean path carries no table object.
   */
  private TableObject _tableObject;

  public SelectColumn( QueryColumnBeanPath path, TableObject tableObject ) {
    _path = path;
    _tableObject = tableObject;
  }

  public String getAlias() {
    return _alias;
  }

  public void setAlias( final String alias ) {
    _alias = alias;
  }

  public IDataType getDataType() {
    // The queryable leaf property is cast to IEntityPropertyInfo to reach its data type, so a leaf
    // of any other kind fails with a ClassCastException.
    return InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo)_path.getQueryableProperty() ).getDataType();
  }

  public IQueryablePropertyInfo getLeafProperty() {
    return _path.getQueryableProperty();
  }

  public OrderExpression appendOrderExpression( int sortDirection ) {
    String columnName;

    // A constant function has no metadata column, so its raw value is used as the column name
    // instead.
    if( _path.getSqlFunction() instanceof ConstantFunction ) {
      columnName = (String) ((ConstantFunction) _path.getSqlFunction()).getRawValue();
    } else {
      DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn( getLeafProperty() );
      columnName = column.getColumnName();
    }

    SortColumn sortColumn;
    // Sort target priority: the explicit alias first; then an alias written inside a constant
    // path; otherwise the column name qualified with a table alias.
    if( getAlias() != null ) {
      sortColumn = OrderExpressions.createSortColumnByAlias( getAlias() );
    } else if( ( _path.getSqlFunction() instanceof ConstantFunction ) && _path.getPathWithoutFunction().toLowerCase().contains( " as " ) ) {
      // The alias is the text after the last space. For example, a path of "1 AS total" contains "
      // as " once lower-cased, and this yields "total".
      String constantAlias =  _path.getPathWithoutFunction().substring( _path.getPathWithoutFunction().lastIndexOf( ' ' ) + 1 );
      sortColumn = OrderExpressions.createSortColumnByAlias( constantAlias );
    } else {
      TableObject tableObject = _path.getTableObject();
      // Without a table on the path this qualifies with this column's own table alias, as
      // getSelectExpression does.
      if( tableObject == null ) {
        sortColumn = OrderExpressions.createSortColumnByName( _tableObject.getTableAliasStore().getAlias(), columnName );
      } else {
        sortColumn = OrderExpressions.createSortColumnByName( tableObject.getTableAliasStore().getAlias(), columnName );
      }
    }

    // Character-based columns get the database's order collation, if it has one
    if( getDataType() != null && getDataType().asPersistentDataType().isCharacterBased() ) {
      String collationName = DatabaseDependencies.getDatabase().getDBSupport().getOrderCollationName( getAlias() != null );
      if( collationName != null ) {
        sortColumn.setCollationName( collationName );
      }
    }

    // 0 means ascending, and any other value means descending.
    return OrderExpressions.createOrderExpression( sortColumn, (sortDirection == 0) ? SortDirection.ASC : SortDirection.DESC );
  }

  public SelectExpression getSelectExpressionForExtraOrderByColumnInSelectList( boolean includeAlias ) {
    // Same as getSelectExpression with inOrderBy set, so aliased character columns pick up the
    // select collation.
    return getSelectExpression( includeAlias , true );
  }

  public SelectExpression getSelectExpression( boolean includeAlias, boolean inOrderBy ) {
    DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn( getLeafProperty() );
    // A leaf property without a metadata column cannot be rendered, so the method fails at once
    // instead of producing SQL with no column name.
    if( column == null ) {
      throw new IllegalArgumentException( "Cannot append SQL for property \"" + getLeafProperty() + "\": no matching database column" );
    }

    // Qualify the column with the path's table alias, or with this column's own table alias
    ColumnReference columnReference;
    TableObject tableObject = _path.getTableObject();
    if( tableObject == null ) {
      columnReference = FieldExpressions.createColumnReferenceByName( _tableObject.getTableAliasStore().getAlias(), column.getColumnName() );
    } else {
      columnReference =  FieldExpressions.createColumnReferenceByName( tableObject.getTableAliasStore().getAlias(), column.getColumnName() );
    }

    // The alias is emitted only when one is set and the caller asks for it.
    boolean appendAlias = getAlias() != null && includeAlias;
    DerivedColumn derivedColumn = FieldExpressions.createDerivedColumn( columnReference, appendAlias ? getAlias() : null );


    // Aliased character-based columns used for ordering get the database's select collation, if it has one
    if( inOrderBy && getDataType().asPersistentDataType().isCharacterBased() && appendAlias ) {
      String collationName = DatabaseDependencies.getDatabase().getDBSupport().getSelectCollationName( appendAlias  );
      if( collationName != null ) {
        derivedColumn.setCollationName( collationName );
      }
    }
    return derivedColumn;
  }


  public boolean isAggregate() {
    // Plain select columns are not aggregates.
    return false;
  }

  public Object clone() {
    try {
      // Object.clone makes a shallow copy, so the clone shares its path and table object with the
      // original, while a later setAlias on the clone stays separate.
      return super.clone();
    } catch( CloneNotSupportedException e ) {
      // The class implements Cloneable, so this exception is only wrapped to keep clone free of
      // checked exceptions.
      throw new RuntimeException( e );
    }
  }

}
