/*
 * Value key that identifies an index column by name, key position and sort direction, for use in
 * equals-based and hash-based collections.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.IndexColNode;

import gw.lang.parser.CaseInsensitiveCharSequence;

public class IndexColumnKey {
  private final CaseInsensitiveCharSequence _name;
  private final int _keyPosition;
  private final boolean _sortAscending;

  public IndexColumnKey(IndexColNode indexColumn) {
    this(indexColumn.getName(), indexColumn.getKeyPosition(), indexColumn.isSortAscending());
  }

  public IndexColumnKey(CharSequence name, int keyPosition, boolean sortAscending) {
    _keyPosition = keyPosition;
    _name = CaseInsensitiveCharSequence.get(name);
    _sortAscending = sortAscending;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    // Only objects of exactly this class compare equal, so a subclass instance never matches a
    // plain key.
    if (o == null || getClass() != o.getClass()) return false;

    final IndexColumnKey that = (IndexColumnKey) o;

    if (_keyPosition != that._keyPosition) return false;
    if (_sortAscending != that._sortAscending) return false;
    // The name comparison goes through the CaseInsensitiveCharSequence wrapper built in the
    // constructor.
    if (!_name.equals(that._name)) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = _name.hashCode();
    // Combines the three fields with the usual 31 multiplier, using 1 or 0 for the sort direction,
    // so keys that are equal under equals get equal hashes.
    result = 31 * result + _keyPosition;
    result = 31 * result + (_sortAscending ? 1 : 0);
    return result;
  }
}
