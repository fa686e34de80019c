/*
 * Reports a duplicate-key database error, keeping the entity type, the violated index and one
 * value per index column, matched to the columns by position. getMessage appends a localized
 * entity line and one column/value line per index column to the base message.
 * convertToSOAPException turns the same data into an XMLDuplicateKeyException with the entity's
 * relative name, the column names and the values as strings.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.webservices.XMLDuplicateKeyException;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.webservice.exception.SOAPException;
import gw.entity.IEntityType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a DUPLICATE_KEY database error occurs during an insert/update operation.
 */
public class DBDuplicateKeyException extends UserDisplayableException implements ConvertToSOAPException
{  
  @NotNull
  private final IEntityType _entity;

  @NotNull
  private final Index _index;

  @NotNull
  private final List<ADTValuePair> _indexColumnValues;


  public DBDuplicateKeyException(@NotNull DisplayKey message, @NotNull Object[] msgArgs, @NotNull Throwable cause, @NotNull IEntityType entity, @NotNull Index index, @NotNull List<ADTValuePair> indexColumnValues)
  {
    super(message, msgArgs, cause);

    // Values are matched to columns by position, so the sizes must agree; a mismatch is rejected
    // before any field is set.
    if (indexColumnValues.size() != index.getColumns().size())
    {
      throw new IllegalArgumentException("Number of index column values must equal number of columns in the index");
    }

    _entity = entity;
    _index = index;
    _indexColumnValues = indexColumnValues;
  }


  @NotNull
  public Index getIndex()
  {
    return _index;
  }

  @NotNull
  public IEntityType getEntity()
  {
    return _entity;
  }

  @Override
  @NotNull
  public String getMessage()
  {
    final StringBuilder sb = new StringBuilder();
    sb.append(super.getMessage());
    sb.append("  ");
    sb.append(gw.api.locale.DisplayKey.get("Java.DBDuplicateKeyException.Entity", _entity.getName()));

    final List<IndexColumn> indexColumns = _index.getColumns();
    // columnIndex walks the value list in step with the columns; the constructor's size check
    // keeps each get within range.
    int columnIndex = 0;
    for (IndexColumn column : indexColumns)
    {
      // The message uses the column's toString, while the SOAP form uses getName.
      final String columnName = column.toString();

      sb.append("  ");
      sb.append(gw.api.locale.DisplayKey.get("Java.DBDuplicateKeyException.ColumnValue", columnName, _indexColumnValues.get(columnIndex++).getDisplayValue()));
    }

    return sb.toString();
  }

  @Override
  @NotNull
  public SOAPException convertToSOAPException() {
    // Null display values stay null instead of becoming the string "null".
    final String[] stringValues = _indexColumnValues.stream()
      .map(ADTValuePair::getDisplayValue)
      .map(displayValue -> displayValue == null ? null : displayValue.toString())
      .toArray(String[]::new);

    return new XMLDuplicateKeyException(_entity.getRelativeName(), getIndexColumnNames(), stringValues).convertToSOAPException();
  }

  @Deprecated
  @NotNull
  public Object[] getValues() {
    // Returns the raw display values without converting them to strings.
    return _indexColumnValues.stream()
      .map(ADTValuePair::getDisplayValue)
      .toArray();
  }

  @NotNull
  private String[] getIndexColumnNames() {
    return _index.getColumns().stream()
      .map(IndexColumn::getName)
      .toArray(String[]::new);
  }
}
