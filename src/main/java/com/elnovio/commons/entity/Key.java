package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Equality, hashing and ordering use the root type and id, not the concrete type. A key for a
 * subtype and a key for its root type with the same id are therefore equal.
 */
public class Key implements Serializable, Comparable {
  private int _id;
  private transient IEntityType _keyType;
  private transient IEntityType _keyRootType;

  //// serialization
  ///
  private String _keyTypeName;

  /**
   * Create a Key for an entity type and id.
   *
   * @param typeI The type the key represents
   * @param id    The id of the key; must be negative for non-persistent, non-view types
   */
  public Key(IEntityType typeI, int id) {
    ArgCheck.nonNull(typeI, "type");
    IEntityType type = typeI;
    // Persistent and view types accept any id. Other types need a negative id, that is, a
    // temporary one.
    if (!type.isPersistent() && !type.isViewEntity() && id >= 0) {
      throw new IllegalArgumentException("Non persistent key must have a negative ID");
    }

    _id = id;
    _keyType = type;
    _keyRootType = type.getRootType();
  }

  /**
   * Returns the ID value
   */
  public int getValue() {
    return _id;
  }

  // Returns the ID value as an Integer
  public Integer getObjValue() {
    return _id;
  }

  /**
   * Returns the entity type for this key.
   */
  public IEntityType getType() {
    return _keyType;
  }

  /**
   * Returns the root entity type for this key.
   */
  public IEntityType getRootType() {
    return _keyRootType;
  }

  public boolean isTemporary() {
    return isTemporary(_id);
  }

  public String toString() {
    return Integer.toString(_id);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Key)) return false;

    final Key key = (Key) o;

    if (_id != key._id) return false;
    if (!_keyRootType.equals(key._keyRootType)) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = _id;
    // For id 5 this gives 29 * 5 + rootHash, that is, 145 plus the root type's hash.
    result = 29 * result + _keyRootType.hashCode();
    return result;
  }

  /**
   * A null key counts as not temporary.
   */
  public static boolean isTemporary(Key id) {
    if (id == null) {
      return false;
    }
    return id.isTemporary();
  }

  public static boolean isTemporary(int id) {
    // Only negative ids are temporary. Zero and positive ids are not.
    return id < 0;
  }

  //// serialization
  ///
  public Object writeReplace() throws ObjectStreamException {
    // Both type fields are transient, so the relative type name is stored here for readResolve to
    // look up again.
    _keyTypeName = _keyType.getRelativeName();
    return this;
  }

  public Object readResolve() throws ObjectStreamException {
    try {
      // Restores both transient types from the stored name. Any lookup failure surfaces as
      // InvalidObjectException.
      _keyType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_keyTypeName);
      _keyRootType = _keyType.getRootType();
    }
    catch (Exception e) {
      throw new InvalidObjectException("Error deserializing Key of \"" + getClass().getName() + "\":" + e.getMessage());
    }
    // The name is needed only during deserialization.
    _keyTypeName = null;
    return this;
  }

  @Override
  public int compareTo(Object o) {
    // Any non-Key, including null, sorts before this key.
    if (!(o instanceof Key)) return 1;
    Key key = (Key) o;
    // Keys of different root types order by root type relative name. Only keys with the same root
    // are compared by id.
    if (!_keyRootType.equals(key._keyRootType)) {
      return _keyRootType.getRelativeName().compareTo(key._keyRootType.getRelativeName());
    }

    // Uses comparisons instead of subtracting ids, so extreme negative and positive ids cannot
    // overflow.
    if (_id < key._id) return -1;
    else if (_id > key._id) return 1;
    else return 0;
  }
}
