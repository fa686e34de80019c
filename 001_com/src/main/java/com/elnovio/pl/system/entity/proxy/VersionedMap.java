package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.cache2.SizeOfUtil;
import com.elnovio.util.ArgCheck;

import gw.datatype.impl.SimplePersistenceHandler;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.Blob;
import gw.lang.EncryptedString;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Per-key values with nested edit versions. Keys are indexes into _initialValues, and _changes
 * maps a key to its newest VersionedValue, each linking to an earlier version's value. Version 0
 * means no version is open, and writes then go straight to the initial values. _changeCount counts
 * keys whose current value differs from the initial one.
 */
class VersionedMap implements Serializable {
  protected static final int VERSIONED_MAP_OVERHEAD = 64;
  private int _version = 0; // the current version we're working at
  private int _changeCount = 0; // the number of changes (0 is unchanged)

  // Change key = the index into the initial values array
  private Object[] _initialValues = null; // initial values
  private Map _changes = null; // master versioned values map

  // ==========================================================================
  // Construction
  // ==========================================================================

  public VersionedMap(int size) {
    // clearChanges touches only the version fields, so calling it before the array exists works,
    // and it returns false here.
    clearChanges();
    _initialValues = new Object[size];
  }

  VersionedMap(VersionedMap versionedMap) {
    // Create the same structure, then copy the state into it
    this(versionedMap.getSize());
    copyFromExisting(versionedMap);
  }

  protected void copyFromExisting(VersionedMap versionedMap) {
    // Copy initial state
    _version = versionedMap._version;
    _changeCount = versionedMap._changeCount;
    // Copy initial values
    for (int j = 0; j < versionedMap.getSize(); j++) {
      // Initial values are copied by reference, so the value objects are shared with the source.
      setInitialValue(j, versionedMap.getInitialValue(j));
    }
    // Copy the changes
    if (versionedMap._changes != null) {
      // Each head is cloned. When the source has no changes, _changes stays null as set by the
      // constructor.
      _changes = new HashMap();
      Iterator i = versionedMap._changes.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        Integer key = (Integer) entry.getKey();
        VersionedValue head = (VersionedValue) entry.getValue();
        _changes.put(key, head.clone());
      }
    }
  }

  // ==========================================================================
  // Versions
  // ==========================================================================

  // note to maintainers:
  // pushVersion() commitVersion() rollbackVersion()
  //     These work one version at a time
  // commitAllVersions() rollbackAllVersions()
  // clearChanges()
  //     These discard all version information; afterwards the initial and
  //     current state are the same

  public int getVersion() {
    return _version;
  }

  public void pushVersion() {
    _version++;
  }

  /**
   * @return if there has been a change in the set of changes state
   */
  public boolean commitVersion() {
    if (_version == 0) {
      throw new IllegalStateException("Version is 0");
    }

    // Shortcut for the common case
    if (_version == 1) {
      // Committing version 1 closes the last open version, which folds every current value into
      // the initial values.
      return commitAllVersions();
    }

    // Above version 1 no current value changes, so _changeCount stays the same and this path
    // always returns false.
    int changeCount = _changeCount;

    _version--;
    if (_changes != null) {
      Iterator i = _changes.values().iterator();
      while (i.hasNext()) {
        VersionedValue versionedValue = (VersionedValue) i.next();
        // Only heads written in the version being closed are folded into the version below.
        if (versionedValue.getVersion() == (_version + 1)) {
          versionedValue.commitVersion();
        }
      }
    }

    return getStateChange(changeCount, _changeCount);
  }

  /**
   * @return if there has been a change in the set of changes state
   */
  public boolean rollbackVersion() {
    if (_version == 0) {
      throw new IllegalStateException("Version is 0");
    }

    // Shortcut for the common case
    if (_version == 1) {
      return rollbackAllVersions();
    }

    int changeCount = _changeCount;

    _version--;
    if (_changes != null) {
      Iterator i = _changes.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        Integer key = (Integer) entry.getKey();
        VersionedValue versionedValue = (VersionedValue) entry.getValue();
        // Only keys written in the popped version change value. Every other key keeps its value
        // and its place in the count.
        if (versionedValue.getVersion() == (_version + 1)) {
          Object initialValue = getInitialValue(key);
          Object currentValue = versionedValue.getValue();
          Object newValue;
          // The rollbackVersion call will roll the versionedValue back to
          // the previous version,
          if (versionedValue.rollbackVersion()) {
            // If true is returned, this was the only entry for this property,
            // so it is removed from the versioned values map and the
            // initial value applies again.
            i.remove();
            newValue = initialValue;
          } else {
            // Otherwise an earlier version remains and its value applies.
            newValue = versionedValue.getValue();
          }
          // The count moves only when a key crosses between equal-to-initial and not. For example,
          // with initial 1, popping a 2 back to 1 lowers it.
          adjustChangeCount(initialValue, currentValue, newValue);
        }
      }
    }

    return getStateChange(changeCount, _changeCount);
  }

  public boolean commitAllVersions() {
    if (_changes != null) {
      Iterator i = _changes.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        int key = ((Integer) entry.getKey()).intValue();


        // If we're committing, we replace the initial values with the
        // current ones.
        VersionedValue versionedValue = (VersionedValue) entry.getValue();
        // The head holds the current value, which becomes the new initial value before all
        // versions are cleared.
        setInitialValue(key, versionedValue.getValue());
      }
    }

    // Returns true when this takes the count from above zero to zero.
    return clearChanges();
  }

  public boolean rollbackAllVersions() {
    // Just clear the changes, no need to manipulate the initial values
    return clearChanges();
  }

  // ==========================================================================
  // Getting and setting values
  // ==========================================================================

  Object getValue(int key) {
    return getValueAtVersion(key, _version);
  }

  Object getValueAtVersion(int key, int version) {
    VersionedValue versionedValue;
    // When no version is open or no key has been written, the initial value is returned for any
    // version without walking the chains.
    if (_version == 0 || _changes == null) {
      return getInitialValue(key);
    }
    versionedValue = (VersionedValue) _changes.get(getIntegerKey(key));
    // Pop as many levels as needed to get to the version we want
    while (versionedValue != null && versionedValue.getVersion() > version) {
      versionedValue = versionedValue.getPreviousVersion();
    }

    // Get the value. If it's null (we popped too many levels) then use
    // the initial value.
    if (versionedValue != null) {
      return versionedValue.getValue();
    }

    return getInitialValue(key);
  }


  boolean setValue(int key, Object newValue) {
    // Writes made outside any version are not tracked and never affect _changeCount.
    if (_version == 0) {
      // No version, so just set the value onto the initial values
      setInitialValue(key, newValue);
      return false; // impossible to have a change in set of changes
    }

    VersionedValue versionedValue = null;
    if (_changes == null) {
      // No changes yet
      _changes = new HashMap();
    } else {
      // We might have previous changes
      versionedValue = (VersionedValue) _changes.get(getIntegerKey(key));
    }

    // If we're in the initial values or this is the change for this
    // version, set the value
    Object initialValue = getInitialValue(key);
    Object currentValue = versionedValue != null ? versionedValue.getValue() : initialValue;
    // A second write in the same version overwrites in place, so each version keeps at most one
    // entry per key. A first write in this version pushes a new head linked to the older one,
    // which rollback restores.
    if (versionedValue != null && versionedValue.getVersion() == _version) {
      versionedValue.setValue(newValue);
      // We already have a versioned value in the map, no need to update
    } else {
      // Make a new versioned value and put it in the map
      versionedValue = new VersionedValue(_version, versionedValue, newValue);
      _changes.put(getIntegerKey(key), versionedValue);
    }

    // currentValue is the value before this write, so the count reflects the move from it to
    // newValue.
    return adjustChangeCount(initialValue, currentValue, newValue);
  }

  boolean isChangedSince(int key, int version) {
    return getChangesSinceInternal(version).contains(getIntegerKey(key));
  }

  boolean isChangedSince(int version) {
    ArgCheck.between(version, -1, (getVersion()+1), "version");

    // Version 0 means "since the initial values", which _changeCount answers directly.
    if (version == 0) {
      return _changeCount > 0;
    } else if (isNoKeyChanged(version)) {
      return false;
    } else {
      // Verify that something has really changed. Can't assume that it has
      // because there could be multiple versioned values for a single property
      // and the last may be for the same value as the one in the master
      // property map for the version requested.
      // For instance:
      //   push version
      //   set a = 1
      //   push version
      //   set a = 2
      //   set a = 1
      //   commit version
      // Here we'd be asking since version 1 and the property a has been
      // edited more recently but it has the same value now as it did as of
      // when version 1 was started.
      boolean changed = false;
      for (int i = 0; i < getSize(); i++) {
        if (isKeyChanged(version, i)) {
          changed = true;
          break;
        }
      }
      return changed;
    }
  }

  int[] getChangesSince(int version) {
    return convertIds(getChangesSinceInternal(version));
  }

  // ==========================================================================
  // Misc operations
  // ==========================================================================

  boolean commitKeyToRoot(int key) {
    if (_version == 0) {
      throw new IllegalStateException("Version is 0");
    }

    if (_changes != null) {
      // The key's whole chain is dropped and its current value becomes its initial value, so the
      // key no longer counts as changed. Passing the old initial value as the new value makes the
      // count drop when the current value differed: initial 5 with current 7 gives minus one.
      VersionedValue versionedValue = (VersionedValue) _changes.remove(getIntegerKey(key));
      if (versionedValue != null) {
        Object initialValue = getInitialValue(key);
        Object currentValue = versionedValue.getValue();
        setInitialValue(key, currentValue);
        return adjustChangeCount(initialValue, currentValue, initialValue);
      }
    }

    return false;
  }

  public Object clone() {
    return new VersionedMap(this);
  }

  /**
   * Equality and hashCode look only at the values at the current version. Version history is
   * ignored, and so are initial values that have since been overwritten.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof VersionedMap)) {
      return false;
    }
    VersionedMap versionable = (VersionedMap) o;

    // Compare the values at the current version.
    // Both initial and changed columns.
    for (int i = 0; i < getSize(); i++) {
      if (!ObjectUtils.equals(getValue(i), versionable.getValue(i))) {
        return false;
      }
    }
    return true;
  }

  public int hashCode() {
    List versionedValues = new ArrayList();
    for (int i = 0; i < getSize(); i++) {
      Object value = getValue(i);
      versionedValues.add(value);
    }
    return versionedValues.hashCode();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < getSize(); i++) {
      if (i > 0) {
        buf.append(", ");
      }
      Object value = getValue(i);
      buf.append(i + " = " + value);
    }
    return buf.toString();
  }

  // ==========================================================================
  // Internal
  // ==========================================================================

  private boolean clearChanges() {
    // Reset all other values to initial state
    _version = 0;
    _changes = null;
    boolean stateChange = getStateChange(_changeCount, 0);
    _changeCount = 0;
    return stateChange;
  }

  /**
   * This method adjusts _changeCount by comparing the values before and
   * after.
   *
   * @param initialValue the initial value
   * @param currentValue the current value
   * @param newValue the new value
   *
   * @return a boolean indicating whether there has been a change in the
   *         set of changes state
   */
  private boolean adjustChangeCount(Object initialValue, Object currentValue, Object newValue) {
    // This is only called with a version open. With initial 1, a move from 1 to 2 adds one, 2 to 3
    // leaves the count alone, and 3 to 1 removes one.
    assert(_version > 0);
    int newCount = _changeCount;
    boolean currentEqualsInitial = ObjectUtils.equals(initialValue, currentValue);
    boolean newEqualsInitial = ObjectUtils.equals(initialValue, newValue);
    if (!newEqualsInitial && currentEqualsInitial) {
      newCount++;
    } else if (newEqualsInitial && !currentEqualsInitial) {
      newCount--;
    }
    boolean stateChange = getStateChange(_changeCount, newCount);
    _changeCount = newCount;
    return stateChange;
  }

  /**
   * True only when the count crosses zero in either direction, such as 0 to 1 or 3 to 0, and false
   * for 1 to 2.
   */
  private static boolean getStateChange(int originalCount, int newCount) {
    assert(newCount >= 0);
    boolean stateChange = false;
    if (originalCount == 0 && newCount > 0) {
      stateChange = true;
    } else if (originalCount > 0 && newCount == 0) {
      stateChange = true;
    }
    return stateChange;
  }

  // ==========================================================================
  // Helpers - used so that all access to the internals are done in one place
  // ==========================================================================

  private int getSize() {
    return _initialValues.length;
  }

  private Object getInitialValue(int key) {
    return _initialValues[key];
  }

  private void setInitialValue(int key, Object value) {
    _initialValues[key] = value;
  }

  private Collection getChangesSinceInternal(int version) {
    ArgCheck.between(version, -1, (getVersion()+1), "version");

    if (version == 0 && _changeCount == 0) {
      return Collections.EMPTY_SET;
    } else if (isNoKeyChanged(version)) {
      return Collections.EMPTY_SET;
    } else {
      List changed = new ArrayList();
      for (int i = 0; i < getSize(); i++) {
        if (isKeyChanged(version, i)) {
          changed.add(getIntegerKey(i));
        }
      }
      return changed;
    }
  }

  private boolean isNoKeyChanged(int version) {
    // Nothing can have been written after the current version. Otherwise, any head at or above the
    // requested version means some key was written since, though its value may be unchanged, so
    // callers compare values afterwards.
    if (version == _version || _changes == null) {
      return true;
    }

    boolean noKeyChanged = true;
    Iterator i = _changes.values().iterator();
    while (i.hasNext()) {
      VersionedValue versionedValue = (VersionedValue) i.next();
      if (versionedValue.getVersion() >= version) {
        noKeyChanged = false;
        break;
      }
    }

    return noKeyChanged;
  }

  private boolean isKeyChanged(int version, int key) {
    Object curValue = getValue(key);
    Object prevValue = getValueAtVersion(key, version);
    return !ObjectUtils.equals(curValue, prevValue);
  }

  private static int[] convertIds(Collection col) {
    int[] ids = new int[col.size()];
    int index = 0;
    Iterator i = col.iterator();
    while (i.hasNext()) {
      Integer id = (Integer) i.next();
      ids[index++] = id.intValue();
    }
    return ids;
  }

  private static Integer getIntegerKey(int key) {
    return StaticInt.get(key);
  }

  /**
   * @return the estimated number of bytes of this object
   */
  protected final int computeSize(IEntityTypeInternal type) {
    // The estimate covers only the initial values of columns in the DM file, not pending versioned
    // changes. It counts 8 bytes per reference plus a fixed or computed size per value type.
    int size = 0;
    Iterator<IEntityPropInfoInternal> iterator = type.getEntityRowProperties();
    IEntityPropInfoInternal field;
    while (iterator.hasNext()) {
      field = (IEntityPropInfoInternal) iterator.next();
      if (!field.isColumnInDMFile()) {
        continue;
      }
      size += 8; /* reference to the value */
      Object initialValue = _initialValues[field.getPropertyIndex()];
      if (initialValue == null) {
        // null values add nothing beyond the reference
        continue;
      }
      IType featureType = field.getFeatureType();
      if (featureType.equals(IJavaType.STRING)) {
        size += SizeOfUtil.sizeOf((String) initialValue);
      } else if (featureType.equals(TypeSystem.get(EncryptedString.class))) {
        // Counts 24 bytes for the EncryptedString itself, plus its string when that is present.
        size += 24;
         EncryptedString encryptedString = (EncryptedString) initialValue;
         if (encryptedString.getValue() != null) {
           size += SizeOfUtil.sizeOf(encryptedString.getValue());
         }
      } else if (featureType.equals(IJavaType.INTEGER)) {
        size += 4;
      } else if (featureType.equals(IJavaType.LONG)) {
        size += 8;
      } else if (featureType.equals(IJavaType.BOOLEAN)) {
        size += 4;
      } else if (featureType.equals(IJavaType.BIGDECIMAL)) {
        size += 20;
      } else if (featureType.equals(IJavaType.DATE)) {
        size += 20;
      } else if (featureType.equals(TypeSystem.get(Blob.class))) {
        size += SimplePersistenceHandler.getSizeOfBlob((Blob) initialValue);
      } else if (featureType.equals(TypeSystem.get(Key.class))) { 
        size += 36;
      } else if (featureType instanceof IEntityType) {
        size += 36;
      } else if(featureType instanceof ITypeList) {
        size += 8;
      } else {
        // Any other type falls back to the size reported by its persistent data type.
        size += field.getDataType().asPersistentDataType().getSize(initialValue);
      } 
    }
    return size;
  }


}
