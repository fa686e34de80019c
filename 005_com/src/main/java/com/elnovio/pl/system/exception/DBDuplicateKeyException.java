/*
 * Reports a unique-index violation as a user-displayable error. It keeps the entity type, the
 * index, the bean and the colliding values, with one value per index column, in column order.
 * getMessage appends the entity and each column/value pair to the base message.
 * convertToSOAPException sends the same data as an XML duplicate-key exception with field names
 * and string values.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.webservices.XMLDuplicateKeyException;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.webservice.exception.SOAPException;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DBDuplicateKeyException extends UserDisplayableException implements ConvertToSOAPException
{
  private final Index _uniqueIndex;
  private final Bean _bean;
  /**
   * Matched to the index columns by position; the constructor enforces that the counts are equal.
   */
  private final Object[] _values;
  private final IEntityType _entity;

  public DBDuplicateKeyException(DisplayKey errorMsg, Object[] params, IEntityType entity, Index uniqueIndex, Bean bean, Object[] values, Throwable throwable)
  {
    super(errorMsg, params, throwable);
    _entity = entity;
    _uniqueIndex = uniqueIndex;
    _bean = bean;
    _values = values;

    // A count mismatch makes the constructor throw. This keeps the positional lookups in
    // getMessage and convertToSOAPException within range. A null values array fails here with a
    // NullPointerException.
    if(values.length != uniqueIndex.getColumns().size())
      throw new RuntimeException("Number of values must equal number of columns on unique Index");
  }

  public Bean getBean()
  {
    return _bean;
  }

  public Index getUniqueIndex()
  {
    return _uniqueIndex;
  }

  public IEntityType getEntity()
  {
    return _entity;
  }

  @Override
  public String getMessage()
  {
    StringBuilder sb = new StringBuilder();

    sb.append(super.getMessage());
    sb.append("  ");
    sb.append(gw.api.locale.DisplayKey.get("Java.DBDuplicateKeyException.Entity", _entity.getName()));

    // Each column is paired with _values by position. Here the column label comes from toString(),
    // whereas getFieldNames uses getName().
    List columns = _uniqueIndex.getColumns();
    int columnIndex = 0;
    for (Object column1 : columns) {
      IndexColumn column = (IndexColumn) column1;
      String columnName = column.toString();

      sb.append("  ");
      sb.append(gw.api.locale.DisplayKey.get("Java.DBDuplicateKeyException.ColumnValue", columnName, _values[columnIndex++]));
    }
    return sb.toString();
  }

  public Object[] getValues()
  {
    return _values;
  }

  @Override
  public SOAPException convertToSOAPException()
  {
    // Null values stay null; all other values become their toString() form, in column order.
    String[] strValues = new String[ _values.length ];
    for( int i=0; i < strValues.length; i++ ) {
      Object objValue = _values[i];
      String strValue = objValue == null ? null : objValue.toString();
      strValues[i] = strValue;
    }

    return new XMLDuplicateKeyException( _entity.getRelativeName(), getFieldNames(), strValues ).convertToSOAPException();
  }

  /**
   * Lists column names in index order, so position i lines up with strValues[i] in
   * convertToSOAPException.
   */
  private String[] getFieldNames() {
    Collection columns = _uniqueIndex.getColumns();
    String[] fieldNames = new String[ columns.size() ];
    int i = 0;
    for( Iterator iter = _uniqueIndex.getColumns().iterator(); iter.hasNext(); ) {
      IndexColumn indexColumn = (IndexColumn) iter.next();
      fieldNames[i++] = indexColumn.getName();
    }
    return fieldNames;
  }

}
