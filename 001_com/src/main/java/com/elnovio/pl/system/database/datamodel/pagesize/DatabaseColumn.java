package com.elnovio.pl.system.database.datamodel.pagesize;

import gw.datatype.IDataType;

/**
 * Holds one column's name, nullability and data type. Only the populated flag can change after
 * construction.
 */
public class DatabaseColumn {
  private String   _name;
  private boolean  _nullable;
  private IDataType _adt;
  private boolean _couldBePopulated;

  public DatabaseColumn(String name, boolean nullable, IDataType adt, boolean couldBePopulated) {
    _name      = name;
    _nullable  = nullable;
    _adt  = adt;
    _couldBePopulated = couldBePopulated;
  }

  public String getName() {
    return _name;
  }

  public boolean isNullable() {
    return _nullable;
  }

  public IDataType getADT() {
    return _adt;
  }

  public boolean couldBePopulated() {
    return _couldBePopulated;
  }

  /**
   * This is the only setter, so the populated flag is the one mutable property.
   */
  public void setCouldBePopulated(boolean couldBePopulated) {
    _couldBePopulated = couldBePopulated;
  }

}
