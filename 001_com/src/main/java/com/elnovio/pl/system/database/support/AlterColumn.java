package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;

import java.util.Collections;

/**
 * Builds the ALTER COLUMN SQL for one column of a table. The with... calls choose the target
 * nullability and data type, and any of the two left unset is passed on as null.
 */
public class AlterColumn
{
  private Boolean _nullOk;
  private AbstractTable _table;
  private DBColumn _column;
  private AbstractDBCatalogSupport _dbCatalogSupport;
  private IDataType _dataType;

  public AlterColumn(AbstractTable table, DBColumn column, AbstractDBCatalogSupport dbCatalogSupport)
  {
    _table = table;
    _column = column;
    _dbCatalogSupport = dbCatalogSupport;
  }

  public Boolean isNullOk()
  {
    return _nullOk;
  }

  public AlterColumn withNullability() {
    return withNullability( _column.isNullableInDatabase() );
  }

  public AlterColumn withNullability( boolean nullable )
  {
    _nullOk = nullable;
    return this;
  }

  /**
   * Assume the column data type's length has change and set it to that defined in the data model.
   */
  public AlterColumn withLength()
  {
    _dataType = _column.getDataType();
    return this;
  }

  /**
   * Assume the column data type's length has change and set it to the specified length.
   */
  public AlterColumn withLength( int length )
  {
    // Keeps the column's type name and overrides only its "size" parameter. For example, length
    // 255 asks DataTypes for that type with size "255".
    _dataType = DataTypes.get( _column.getDataType().getName(), Collections.singletonMap( "size", String.valueOf( length ) ) );
    return this;
  }

  public String[] getSql()
  {
    IDataType targetType = _dataType;
    Boolean targetNullOk = _nullOk;
    // When neither nullability nor type was set, both come from the data model, so a bare getSql()
    // re-applies the model's definition. If only one was set, the other stays null.
    if ( targetType == null && targetNullOk == null ) {
      targetType = _column.getDataType();
      targetNullOk = _column.isNullableInDatabase();
    }
    return _dbCatalogSupport.createAlterColumnSql( _table, _column, targetType, targetNullOk );
  }
}
