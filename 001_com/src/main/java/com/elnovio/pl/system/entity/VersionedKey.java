package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Key;

import java.io.Serializable;

/**
 * Identifies a specific immutable version of a versionable object.
 */
public class VersionedKey implements Serializable {
  /**
   * The public int constructor rejects negatives, so -1 arises only from a null bean version, the
   * id-only constructor or setNullVersion.
   */
  private static final int NULL_VERSION = -1;  // valid versions are non-negative

  private Key _id;
  private int _version;  // null version represented with special int value
  
  /**
   * Construct a versioned key for a given id and version
   * @param id object id
   * @param version corresponding non-negative version
   */
  public VersionedKey(Key id, int version) {
    if (version < 0) {
      throw new IllegalArgumentException("VersionedKey cannot be constructed with a negative version: " + version);
    }
    init(id, version);
  }

  /**
   * Construct a versioned key for a bean, with the version derived from the bean's version. 
   * @param bean (versionable) object containing the version
   */
  public VersionedKey(VersionableBean bean) {
    if (bean == null) {
      throw new IllegalArgumentException("VersionedKey cannot be constructed with null bean");
    }
    int version;
    if (bean.getBeanVersion() == null) {
      version = NULL_VERSION;
    } else {
      version = bean.getBeanVersion();
    }
    init(bean.getId(), version);
  }

  /**
   * Construct a versioned key with the null version.
   * @param id object id for a specific object
   */
  public VersionedKey(Key id) {
    init(id, NULL_VERSION);
  }

  private void init(Key id, int version) {
    // Every constructor passes here, so _id is never null and equals and hashCode can use it
    // directly.
    if (id == null) {
      throw new IllegalArgumentException("VersionedKey cannot be constructed with null key");
    }
    _id = id;
    _version = version;
  }

  /**
   * @return object id for this version
   */
  public Key getId() {
    return _id;
  }

  /**
   * Sets the version to the "null version" representative number
   */
  public void setNullVersion() {
    // Changes equals and hashCode, so avoid calling it while the key is held in a hash set or map.
    _version = NULL_VERSION;
  }

  /**
   * @return the specific integer value representing the version for this versioned key. May not be called in the case that isNullVersion
   * returns true.
   */
  public int getVersion() {
    if( isNullVersion() ) {
      throw new IllegalStateException("Unexpected null version: " + KeyUtil.toVerboseString(getId()));
    }
    return _version;
  }

  /**
   * @return true if this key represents the state of the object independent of a pre-specified version number.
   */
  public boolean isNullVersion() {
    return _version == NULL_VERSION;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof VersionedKey)) return false;

    VersionedKey versionedKey = (VersionedKey) o;

    if (_version != versionedKey._version) return false;
    if (!_id.equals(versionedKey._id)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    result = _id.hashCode();
    // Example: id hash 10 with version 3 gives 293; the null version gives 289.
    result = 29 * result + _version;
    return result;
  }

  @Override
  public String toString() {
    // Prints the raw field, so a null version shows as "v-1" rather than throwing like getVersion.
    return KeyUtil.toVerboseString(_id) + " v" + _version;
  }


}
