package com.elnovio.pl.web.symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that remembers what it was when each version was pushed, so it can be rolled back to the
 * start of an edit. Committing keeps the current value and forgets the pushed versions.
 */
class VersionedValue {
  private Object _value;
  private final List<Object> _pushedValues = new ArrayList<Object>();

  public Object getValue() {
    return _value;
  }

  public void setValue(Object value) {
    _value = value;
  }

  /**
   * @return the number of the version started, to roll back to
   */
  public int pushVersion() {
    _pushedValues.add(_value);
    return _pushedValues.size() - 1;
  }

  public void commit() {
    _pushedValues.clear();
  }

  /**
   * Restores the value the given version started with and drops that version and the later ones.
   * A version forgotten by a commit is not rolled back.
   */
  public void rollbackVersion(int version) {
    if (version < _pushedValues.size()) {
      _value = _pushedValues.get(version);
      _pushedValues.subList(version, _pushedValues.size()).clear();
    }
  }
}
