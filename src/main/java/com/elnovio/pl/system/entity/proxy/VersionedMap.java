/*
 * Keeps one value per integer key as a root array plus, for each key written inside an open
 * version, a chain of VersionedValue nodes with the newest version first. pushVersion opens a
 * nested level and setValue records writes at that level. commitVersion folds the top level into
 * the one below, rollbackVersion discards it, and committing or rolling back the last level writes
 * the chain heads into the roots or drops them. _changeCount tracks how many keys currently differ
 * from their root, and the boolean results report only when that count crosses between zero and
 * nonzero, meaning the map turned clean or dirty. computeSize estimates memory from the root
 * values alone.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.cache2.SizeOfUtil;

import gw.datatype.impl.SimplePersistenceHandler;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.Blob;
import gw.lang.EncryptedString;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.commons.lang.ObjectUtils;

class VersionedMap implements Serializable {
  protected static final int VERSIONED_MAP_OVERHEAD       =  64;

  /**
   * Number of open nested versions; 0 means none is open, so writes go straight into the root
   * array.
   */
  private int               _version                      =   0;
  /**
   * Count of keys whose value at the top version is not equal to their root value; 0 means clean.
   */
  private int               _changeCount                  =   0;

  /**
   * Root values indexed by key; the length is fixed at construction, so any key must be in the
   * range 0 to size minus one.
   */
  private Object[]          _initialValues                =  null;
  /**
   * Head of each key's chain; stays null until the first write inside a version and is reset to
   * null by clearChanges.
   */
  private Map<Integer, VersionedValue> _changes           =  null;

  public VersionedMap(int size) {
    // Resets version, chains and count; the clean or dirty result is ignored because a new map has
    // nothing to report.
    clearChanges();
    _initialValues = new Object[size];
  }

  VersionedMap(VersionedMap versionedMap) {
    // The array is allocated at the source's size first, so copyFromExisting can fill it index by
    // index.
    this(versionedMap.getSize());
    copyFromExisting(versionedMap);
  }

  protected void copyFromExisting(VersionedMap versionedMap) {
    _version = versionedMap._version;
    _changeCount = versionedMap._changeCount;
    for (int j = 0; j < versionedMap.getSize(); j++) {
      setInitialValue(j, versionedMap.getInitialValue(j));
    }
    if (versionedMap._changes != null) {
      // we need a deep copy in order not to commit or rollback across versioned maps!
      _changes = new HashMap<>();
      for (Map.Entry<Integer, VersionedValue> entry : versionedMap._changes.entrySet()) {
        Integer key = entry.getKey();
        VersionedValue head = entry.getValue();

        // we need a deep copy, some of the version values may have been committed or rolled back
        // across versioned maps!
        _changes.put(key, head.clone());
      }
    }
  }

  public int getVersion() {
    return _version;
  }

  public void pushVersion() {
    _version++;
  }

  /**
   * @return stateChange
   */
  public boolean commitVersion() {
    if (_version == 0) {
      throw new IllegalStateException("Version is 0");
    }
    // Closing the last level leaves no outer level to fold into, so every chain head goes to the
    // root.
    if (_version == 1) {
      return commitAllVersions();
    }
    final int changeCountBefore = _changeCount;
    _version--;
    if (_changes != null) {
      for (VersionedValue versionedValue : _changes.values()) {
        // Only chains written at the closing level are touched. For example, at _version 3 with a
        // chain 3 -> 2, the node becomes version 2 and the old node 2 is unlinked, so the newer
        // value now stands for level 2.
        if (versionedValue.getVersion() == _version + 1) {
          versionedValue.commitVersion();
        }
      }
    }
    // Visible values do not change on commit and _changeCount is not adjusted here, so this branch
    // returns false.
    return getStateChange(changeCountBefore, _changeCount);
  }

  /**
   * @return stateChange
   */
  public boolean rollbackVersion() {
    if (_version == 0) {
      throw new IllegalStateException("Version is 0");
    }
    if (_version == 1) {
      return rollbackAllVersions();
    }
    final int changeCountBefore = _changeCount;
    _version--;
    if (_changes != null) {
      Iterator it = _changes.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        Integer key = (Integer) entry.getKey();
        VersionedValue versionedValue = (VersionedValue) entry.getValue();

        if (versionedValue.getVersion() == _version + 1) {
          Object initialValue = getInitialValue(key);

          final Object currentValue = versionedValue.getValue();
          final Object newValue;
          // A head with no previous node existed only at the closed level, so its map entry is
          // dropped and the key reverts to its root; otherwise the head takes over the previous
          // node's version, value and link.
          if (versionedValue.rollbackVersion()) { // versionedValue is rolled back entirely
            it.remove();
            newValue = initialValue;
          } else {
            newValue = versionedValue.getValue();
          }
          // Example: root 5, chain level 2 = 7 over level 1 = 5, count 1; rolling back gives
          // current 7, new 5, initial 5, so the count drops to 0 and true is returned.
          adjustChangeCount(initialValue, currentValue, newValue);
        }
      }
    }
    return getStateChange(changeCountBefore, _changeCount);
  }

  /**
   * @return stateChange
   */
  public boolean commitAllVersions() {
    if (_changes != null) {
      for (Map.Entry<Integer, VersionedValue> entry : _changes.entrySet()) {
        int key = entry.getKey();
        VersionedValue versionedValue = entry.getValue();
        // Each chain head holds the key's value at the top version, which becomes its new root
        // before the chains are dropped.
        setInitialValue(key, versionedValue.getValue());
      }
    }
    return clearChanges();
  }

  /**
   * @return stateChange
   */
  public boolean rollbackAllVersions() {
    // Roots are left untouched, so dropping the chains restores the values as they were before the
    // first pushVersion.
    return clearChanges();
  }

  Object getValue(final int key) {
    return getValueAtVersion(key, _version);
  }

  Object getValueAtVersion(final int key, final int version) {
    // With no open version or no chains, the root value is the answer.
    if (_version == 0 || _changes == null) {
      return getInitialValue(key);
    }
    VersionedValue versionedValue = _changes.get(key);
    // Walks back to the newest node at or below the requested version. For example, chain 3 -> 1
    // asked for version 2 yields node 1; if no node qualifies, the root is returned.
    while (versionedValue != null && versionedValue.getVersion() > version) {
      versionedValue = versionedValue.getPreviousVersion();
    }
    return versionedValue != null ? versionedValue.getValue() : getInitialValue(key);
  }

  /**
   * @return stateChange
   */
  boolean setValue(final int key, Object newValue) {
    // With no version open the root is overwritten without any tracking, so the map never turns
    // dirty this way.
    if (_version == 0) {
      setInitialValue(key, newValue);
      return false;
    }

    VersionedValue versionedValue = null;
    if (_changes == null) {
      _changes = new HashMap<>();
    } else {
      versionedValue = _changes.get(key);
    }
    final Object initialValue = getInitialValue(key);
    final Object currentValue = versionedValue != null ? versionedValue.getValue() : initialValue;

    // A second write at the same level overwrites the head; otherwise a new head links to the old
    // one, so the outer level's value survives a rollback.
    if (versionedValue != null && versionedValue.getVersion() == _version) {
      versionedValue.setValue(newValue);
    } else {
      versionedValue = new VersionedValue(_version, versionedValue, newValue);
      _changes.put(key, versionedValue);
    }
    // Example: root 5, current 5, new 7 raises the count; writing 5 back later lowers it again.
    return adjustChangeCount(initialValue, currentValue, newValue);
  }

  boolean isChangedSince(final int key, final int version) {
    return getChangesSinceInternal(version).anyMatch(i -> i == key);
  }

  boolean isChangedSince(final int version) {
    ArgCheck.between(version, -1, getVersion() + 1, "version");
    if (version == 0) {
      // if we are at the root, we have changes if we have any changeCount
      return _changeCount > 0;
    }

    // Cheap scan of chain versions before comparing every key's values.
    if (isNoKeyChanged(version)) {
      return false;
    }

    boolean changed = false;
    for (int i = 0; i < getSize(); i++) {
      // The comparison is by value, so a key rewritten to its earlier value does not count as
      // changed.
      if(isKeyChanged(version, i)) {
        changed = true;
        break;
      }
    }
    return changed;
  }

  /**
   * @return row of values which indicate the keys that have changed since
   * the version specified.
   */
  int[] getChangesSince(final int version) {
    return getChangesSinceInternal(version).toArray();
  }

  /**
   * Commit the given key from the version history into the root object.
   */
  boolean commitKeyToRoot(final int key) {
    if (_version == 0) {
      throw new IllegalStateException("Version is 0");
    }
    if (_changes != null) {
      // The whole chain is dropped and its head becomes the root. Passing the old root as the new
      // value lowers the count if the head differed from it, since the key is now clean.
      VersionedValue versionedValue = _changes.remove(key);
      if (versionedValue != null) {
        Object initialValue = getInitialValue(key);
        final Object currentValue = versionedValue.getValue();
        setInitialValue(key, currentValue);
        return adjustChangeCount(initialValue, currentValue, initialValue);
      }
    }
    return false;
  }

  @Override
  public VersionedMap clone() {
    return new VersionedMap(this);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof VersionedMap)) {
      return false;
    }

    VersionedMap versionable = (VersionedMap) o;

    for (int i = 0; i < getSize(); i++) {
      // Compares the values visible at each map's current version, not the roots or the version
      // numbers.
      if (!ObjectUtils.equals(getValue(i), versionable.getValue(i))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    List<Object> versionedValues = new ArrayList<>();

    for (int i = 0; i < getSize(); i++) {
      Object value = getValue(i);
      versionedValues.add(value);
    }
    // Built from the same visible values that equals compares.
    return versionedValues.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < getSize(); i++) {
      if (i > 0) {
        buf.append(", ");
      }
      Object value = getValue(i);
      // Produces text such as "0 = a, 1 = b".
      buf.append(i).append(" = ").append(value);
    }
    return buf.toString();
  }

  /**
   * Resets the versioning to the current root.
   *
   * @return stateChange
   */
  private boolean clearChanges() {
    // clear changed values
    _version = 0;
    _changes = null;

    // reset base state
    boolean stateChange = getStateChange(_changeCount, 0);
    // The result is computed against the old count before it is zeroed.
    _changeCount = 0;
    return stateChange;
  }

  private boolean adjustChangeCount(final Object initialValue, final Object currentValue, final Object newValue) {
    assert _version > 0;
    int newCount = _changeCount;
    final boolean currentEqualsInitial = ObjectUtils.equals(initialValue, currentValue);
    final boolean newEqualsInitial = ObjectUtils.equals(initialValue, newValue);
    // The count moves only when a key crosses between equal and unequal to its root; changing one
    // differing value to another leaves it unchanged.
    if (!newEqualsInitial && currentEqualsInitial) {
      newCount++;
    } else if (newEqualsInitial && !currentEqualsInitial) {
      newCount--;
    }

    final boolean stateChange = getStateChange(_changeCount, newCount);
    _changeCount = newCount;
    return stateChange;
  }

  private static boolean getStateChange(final int originalCount, final int newCount) {
    assert newCount >= 0;
    // return if the original has gone from clean to dirty or vice versa
    boolean stateChange = false;
    // True only on a crossing between zero and nonzero, for example 0 to 1 or 2 to 0, and false
    // for 1 to 2.
    if (originalCount == 0 && newCount > 0) {
      stateChange = true;
    } else if (originalCount > 0 && newCount == 0) {
      stateChange = true;
    }
    return stateChange;
  }

  private int getSize() {
    return _initialValues.length;
  }

  private Object getInitialValue(final int key) {
    return _initialValues[key];
  }

  private void setInitialValue(final int key, final Object value) {
    _initialValues[key] = value;
  }

  private IntStream getChangesSinceInternal(final int version) {
    ArgCheck.between(version, -1, getVersion() + 1, "version");
    // At the root with a zero count no key can differ, so the scan is skipped.
    if (version == 0 && _changeCount == 0) {
      // if we are at the root, we have changes if we have any changeCount
      return IntStream.empty();
    }
    if (isNoKeyChanged(version)) {
      return IntStream.empty();
    }

    // The filter is lazy; keys are checked only when the stream is consumed, in ascending order.
    return IntStream.range(0, getSize()).filter(i -> isKeyChanged(version, i));
  }

  private boolean isNoKeyChanged(int version) {
    // Returns true when the requested version is the current one or when no chains exist;
    // otherwise it returns true only if no node has a version at or above the requested one.
    if (version != _version && _changes != null) {
      boolean noKeyChanged = true;
      for (VersionedValue versionedValue : _changes.values()) {
        if (versionedValue.getVersion() >= version) {
          noKeyChanged = false;
          break;
        }
      }
      return noKeyChanged;
    }
    return true;
  }

  private boolean isKeyChanged(int version, int key) {
    Object curValue = getValue(key);
    // The top-version value is compared with the value as of the given version.
    Object prevValue = getValueAtVersion(key, version);
    return !ObjectUtils.equals(curValue, prevValue);
  }

  protected final int computeSize(IEntityTypeInternal type) {
    int size = 0;

    Iterator<IEntityPropInfoInternal> iterator = type.getEntityRowProperties();
    while (iterator.hasNext()) {
      IEntityPropInfoInternal field = iterator.next();

      // Properties that fail this test add nothing; the rest add a fixed 8 even when their value
      // is null.
      if (field.isNonDenormColumnOrArrayOrLink()) {
        size += 8; // 4 for field index + 4 for internal array reference
        // Indexed by property index, so the array must be at least as long as the largest index
        // plus one.
        Object initialValue = _initialValues[field.getPropertyIndex()];

        if (initialValue != null) {
          IType featureType = field.getFeatureType();
          if (featureType.equals(JavaTypes.STRING())) {
            size += SizeOfUtil.sizeOf((String) initialValue);
          } else if (featureType.equals(TypeSystem.get(EncryptedString.class))) {
            size += 24; // overhead + char array (8) + feature type reference (4) + hashcode (4)
            EncryptedString encryptedString = (EncryptedString) initialValue;
            if (encryptedString.getValue() != null) {
              size += SizeOfUtil.sizeOf(encryptedString.getValue());
            }
          } else if (featureType.equals(JavaTypes.INTEGER())) {
            size += SimplePersistenceHandler.SIZE_OF_INTEGER;
          } else if (featureType.equals(JavaTypes.LONG())) {
            size += SimplePersistenceHandler.SIZE_OF_LONG;
          } else if (featureType.equals(JavaTypes.BOOLEAN())) {
            size += SimplePersistenceHandler.SIZE_OF_BOOLEAN;
          } else if (featureType.equals(JavaTypes.BIG_DECIMAL())) {
            size += SimplePersistenceHandler.SIZE_OF_DECIMAL;   // 20 -  cache overhead
          } else if (featureType.equals(JavaTypes.DATE())) {
            size += 20;   // 20 - cache overhead
          } else if (featureType.equals(TypeSystem.get(Blob.class))) {
            size += SimplePersistenceHandler.getSizeOfBlob((Blob) initialValue);
          } else if (featureType.equals(TypeSystem.get(Key.class))) {
            size += 40;
          } else if (featureType instanceof IEntityType) {
            // Entity references use the same fixed 40 as Key values.
            size += 40;
          } else if (featureType instanceof ITypeList) {
            size += 8;
          } else {
            // fall back to the size reported by the persistent data type
            size += field.getDataType().asPersistentDataType().getSize(initialValue);
          }
        }
      }
    }
    return size;
  }
}
