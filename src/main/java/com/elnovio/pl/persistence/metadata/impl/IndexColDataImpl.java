/*
 * Describes one column of an index by its name, key position and sort direction. equals and
 * hashCode use exactly these three values, so IndexDataImpl can compare lists of columns by value.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class IndexColDataImpl extends WritableMetadataObject {

  private int _keyPosition;
  private String _columnName;
  private boolean _sortAscending;


  public int getKeyPosition() {
    return _keyPosition;
  }

  public void setKeyPosition( final int keyPosition ) {
    _keyPosition = keyPosition;
  }

  public String getColumnName() {
    return _columnName;
  }

  public void setColumnName( final String columnName ) {
    _columnName = columnName;
  }

  public boolean sortAscending() {
    return _sortAscending;
  }

  public void setSortAscending( final boolean sortAscending ) {
    _sortAscending = sortAscending;
  }


  @Override
  public boolean equals( final Object o ) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    IndexColDataImpl that = (IndexColDataImpl) o;

    if ( getKeyPosition() != that.getKeyPosition() ) {
      return false;
    }
    if ( sortAscending() != that.sortAscending() ) {
      return false;
    }
    String name = getColumnName();
    // Names match when both are null or when they are equal. For example, (null, position 1,
    // ascending) equals another (null, 1, ascending).
    if ( name == null && that.getColumnName() == null || name != null && name.equals( that.getColumnName() ) ) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the usual 31 multiplier over name, position and direction. For example, a null name,
    // position 2 and ascending give (0*31+2)*31+1 = 63.
    String name = getColumnName();
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + getKeyPosition();
    result = 31 * result + (sortAscending() ? 1 : 0);
    return result;
  }
}
