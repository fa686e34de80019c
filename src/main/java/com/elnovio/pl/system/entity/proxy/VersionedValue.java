package com.elnovio.pl.system.entity.proxy;

/**
 * Represents a single point of change between versions. Creating
 * tracking of Change Chains for history of changes to a given variable.
 * <p/>
 * Example with 5 versions.
 * <p/>
 * (INITIAL){a} -> 0
 * <p/>
 * 0 -> VersionedValue (1) -> 2 -> 3 -> VersionedValue (4) -> END
 * da    variableValue=ma             db    variableValue=mb
 * <p/>
 * What this represents is changed between 2-3 and 4-END.  0-1 there is no
 * change.
 * <p/>
 * NOTE: values at the current Version always refer to the current value of
 * the variable.
 */
class VersionedValue {

  //---------------------------------------------------------------------------//
  // state - transient
  //---------------------------------------------------------------------------//

  /**
   * the stored object values
   */
  private Object _value;

  /**
   * the index of the commits since the root version.
   */
  private int _version;

  /**
   * the previous value in the version chain
   */
  private VersionedValue _prev = null;


  //---------------------------------------------------------------------------//
  // constructors and initializers
  //---------------------------------------------------------------------------//
  public VersionedValue(int version, VersionedValue prev, Object value) {
    // local instance variable initialization
    this._version = version;
    // The new node becomes the head, and prev is the older chain it hides.
    this._prev = prev;
    this._value = value;
  }

  //---------------------------------------------------------------------------//
  // business methods and functions
  //---------------------------------------------------------------------------//
  /**
   * @return the version
   */
  public final int getVersion() {
    return _version;
  }

  /**
   * @return the previous versionValue
   */
  public final VersionedValue getPreviousVersion() {
    return _prev;
  }

  public final VersionedValue clone() {
    // The head is first built pointing at the original's predecessor. The loop below repoints
    // every link into the copy, so committing or rolling back one copy leaves the other's nodes
    // alone.
    VersionedValue head = new VersionedValue(getVersion(), getPreviousVersion(), _value); // NOTE: _value is always the latest version's value for the current VersionedValue node!!
    VersionedValue src = this;
    VersionedValue dest = head;
    while (src.getPreviousVersion() != null) {
      src = src.getPreviousVersion();
      final VersionedValue nextDest = dest;
      dest = new VersionedValue(src.getVersion(), src.getPreviousVersion(), src._value); // NOTE: all but the first src node's _values can be used here!!
      // Relinks the previous copied node to the new copy. The last copy inherits a null prev,
      // ending the chain.
      nextDest.setPreviousVersion(dest);
    }
    return head; // we return the head of the copied chain
  }

  /**
   * Reduces the version value and removes values from the
   * chain where there is no net change.
   */
  public final void commitVersion() {
    // Merges this node down one level. If the predecessor is now at the same level, it is dropped,
    // because this node's value supersedes it. For example, 3 -> 2 -> 1 becomes 2 -> 1.
    --_version;
    final VersionedValue prev = getPreviousVersion();
    if (prev != null && prev.getVersion() == _version) {
      setPreviousVersion(prev.getPreviousVersion());
    }
  }

  //---------------------------------------------------------------------------//

  /**
   * Removes the top most version.
   *
   * @return true if there is no value now.
   */
  public final boolean rollbackVersion() {
    final VersionedValue prev = getPreviousVersion();

    // A lone node has nothing to fall back to. The caller removes it so the root value applies.
    if (prev == null) {
      // Nothing left, carry on.
      return true;
    }

    // The head absorbs its predecessor instead of being replaced, so the map entry pointing at
    // this object stays valid.
    setVersion(prev.getVersion());
    setPreviousVersion(prev.getPreviousVersion());
    _value = prev._value;

    return false;
  }

  // *** getter and setter methods ***
  //---------------------------------------------------------------------------//

  /**
   * the current value of this node
   */
  public Object getValue() {
    return _value;
  }

  /**
   * Sets the value at this version.
   */
  public void setValue(Object value) {
    _value = value;
  }

  @Override
  public String toString() {
    Object value = getValue();
    String versionStr = _version > 0 ? "(" + _version + "): " : "";
    String valueStr = value != null ? value.toString() : "NULL";
    return versionStr + valueStr;
  }

  private void setPreviousVersion(VersionedValue prev) {
    _prev = prev;
  }

  private void setVersion(int version) {
    _version = version;
  }
}
