package com.elnovio.pl.system.database.metadata.typelist;

import gw.datatype.IDataType;

/**
 * One column of the typelist table layout: its position in a typelist row, name, data type,
 * whether it is required, and the value it defaults to.
 */
public class TypeListColumnMetadata
{
  private final int _index;
  private final String _name;
  private final IDataType _dataType;
  private final boolean _required;
  private final Object _defaultValue;

  TypeListColumnMetadata( int index, String name, IDataType dataType, boolean required, Object defaultValue )
  {
    _index = index;
    _name = name;
    _dataType = dataType;
    _required = required;
    _defaultValue = defaultValue;
  }

  /**
   * The column's position in the layout, which is also its slot in a typelist row's values.
   */
  public int getIndex()
  {
    return _index;
  }

  public String getName()
  {
    return _name;
  }

  public IDataType getDataType()
  {
    return _dataType;
  }

  public boolean isRequired()
  {
    return _required;
  }

  /**
   * The default value, or null if the column has none.
   */
  public Object getDefaultValue()
  {
    return _defaultValue;
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
