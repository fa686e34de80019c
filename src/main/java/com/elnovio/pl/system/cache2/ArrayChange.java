/*
 * Records that an array property of a container, identified by its key, gained or lost a member;
 * equality and hashing cover the property, key and add flag. The property info is transient, so
 * serialization writes its owner type name and property name, and readExternal resolves them back
 * through the TypeSystem.
 */
package com.elnovio.pl.system.cache2;

import gw.entity.IArrayPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * A change to an array property: added or removed.
 */
class ArrayChange implements Serializable, Externalizable {

  /**
   * Transient because it is rebuilt from the written type and property names in readExternal.
   */
  protected transient IArrayPropertyInfo _array;
  protected Key _containerId;
  protected boolean _add;

  /**
   * Externalizable deserialization needs this public no-arg constructor; it creates the instance
   * and then calls readExternal, as read does.
   */
  public ArrayChange() {
  }

  protected ArrayChange(IArrayPropertyInfo array, Key containerId, boolean add) {
    _array = array;
    _containerId = containerId;
    _add = add;
  }

  public IArrayPropertyInfo getArray() {
    return _array;
  }

  public Key getContainerId() {
    return _containerId;
  }

  public boolean isAdd() {
    return _add;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ArrayChange that = (ArrayChange) o;

    if (_add != that._add) {
      return false;
    }
    if (!_array.equals(that._array)) {
      return false;
    }
    return _containerId.equals(that._containerId);
  }

  @Override
  public int hashCode() {
    int result = _array.hashCode();
    result = 31 * result + _containerId.hashCode();
    result = 31 * result + (_add ? 1 : 0);
    return result;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    // The order of these writes (owner type name, property name, key, flag) must match the reads
    // in readExternal.
    out.writeObject(_array.getOwnersType().getName());
    out.writeObject(_array.getName());
    out.writeObject(_containerId);
    out.writeBoolean(_add);
  }

  /**
   * Writes the same form as writeExternal, for CacheChange.write.
   */
  void write(ObjectOutput out) throws IOException {
    writeExternal(out);
  }

  /**
   * Reads what write wrote.
   */
  static ArrayChange read(ObjectInput in) throws IOException, ClassNotFoundException {
    ArrayChange change = new ArrayChange();
    change.readExternal(in);
    return change;
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    String entityName = (String) in.readObject();
    String propName = (String) in.readObject();
    // The reading side must be able to resolve the type name and find the named property on it.
    _array = (IArrayPropertyInfo) TypeSystem.getByFullName(entityName).getTypeInfo().getProperty(propName);
    _containerId = (Key) in.readObject();
    _add = in.readBoolean();
  }
}
