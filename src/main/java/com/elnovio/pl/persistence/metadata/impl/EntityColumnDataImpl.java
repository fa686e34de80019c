/*
 * Shared base for entity column metadata. It holds a column name plus histogram, nullable and
 * required flags, and subclasses call its copy constructor to copy them.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityColumnData;
import com.elnovio.pl.persistence.metadata.HistogramCreatingField;
import com.elnovio.pl.persistence.metadata.NullableField;

public abstract class EntityColumnDataImpl extends FieldDataImpl
  implements EntityColumnData, HistogramCreatingField, NullableField
{
  private String _columnName;
  private boolean _createHistogram;
  private boolean _nullable;
  private boolean _required;

  protected EntityColumnDataImpl()
  {
  }


  /**
   * Passes basis to FieldDataImpl's copy constructor, then copies this class's four fields.
   */
  protected EntityColumnDataImpl( EntityColumnDataImpl basis )
  {
    super( basis );
    _columnName = basis._columnName;
    _createHistogram = basis._createHistogram;
    _nullable = basis._nullable;
    _required = basis._required;
  }


  public final void setColumnName( String columnName )
  {
    _columnName = columnName;
  }


  public final String getColumnName()
  {
    // Falls back to the field's own name when no column name was set, so a field named "status"
    // with no column name maps to column "status".
    return _columnName != null ? _columnName : getName();
  }


  public final void setCreateHistogram( boolean createHistogram )
  {
    _createHistogram = createHistogram;
  }


  public final boolean createHistogram()
  {
    return _createHistogram;
  }


  public final void setNullable( boolean nullable )
  {
    _nullable = nullable;
  }


  /**
   * Not final, unlike the other accessors here, so subclasses may override it.
   */
  public boolean isNullable()
  {
    return _nullable;
  }


  public final void setRequired( boolean required )
  {
    _required = required;
  }


  public final boolean isRequired()
  {
    return _required;
  }
}
