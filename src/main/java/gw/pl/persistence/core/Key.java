package gw.pl.persistence.core;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The id of an entity instance: its entity type and a numeric id. Equality, hashing and ordering
 * use the root type and id, not the concrete type, so a key for a subtype and a key for its root
 * type with the same id are equal.
 */
public class Key implements Serializable, Comparable {
  private long _id;
  private transient IEntityType _keyType;
  private transient IEntityType _keyRootType;

  //// serialization
  ///
  private String _keyTypeName;

  /**
   * Create a Key for an entity type and id.
   *
   * @param type The type the key represents
   * @param id   The id of the key; must be negative for non-persistent, non-view types
   */
  public Key(IEntityType type, long id) {
    ArgCheck.nonNull(type, "type");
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
  public long getValue() {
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
    return Long.toString(_id);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Key)) return false;
    final Key key = (Key) o;
    return _id == key._id && _keyRootType.equals(key._keyRootType);
  }

  public int hashCode() {
    return 29 * Long.hashCode(_id) + _keyRootType.hashCode();
  }

  /**
   * A null key counts as not temporary.
   */
  public static boolean isTemporary(Key id) {
    return id != null && id.isTemporary();
  }

  public static boolean isTemporary(long id) {
    return id < 0;
  }

  //// serialization
  ///
  public Object writeReplace() throws ObjectStreamException {
    _keyTypeName = _keyType.getRelativeName();
    return this;
  }

  public Object readResolve() throws ObjectStreamException {
    try {
      _keyType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(_keyTypeName);
      _keyRootType = _keyType.getRootType();
    }
    catch (Exception e) {
      throw new InvalidObjectException("Error deserializing Key of \"" + getClass().getName() + "\":" + e.getMessage());
    }
    _keyTypeName = null;
    return this;
  }

  @Override
  public int compareTo(Object o) {
    if (!(o instanceof Key)) return 1;
    Key key = (Key) o;
    if (!_keyRootType.equals(key._keyRootType)) {
      return _keyRootType.getRelativeName().compareTo(key._keyRootType.getRelativeName());
    }
    return Long.compare(_id, key._id);
  }
}
