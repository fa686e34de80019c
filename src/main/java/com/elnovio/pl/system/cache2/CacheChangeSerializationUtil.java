/*
 * Writes cache-change version keys to an ObjectOutput in a compact binary form and reads them back
 * from an ObjectInput. writeVersionKey writes a one-byte type tag followed by the fields that tag
 * needs, and readVersionKey reads the tag and then the same fields in the same order. A plain key
 * is written as its long value followed by its entity type's relative name, and an effective-dated
 * key as two plain keys. The stream carries no field names, so any change to a writer needs the
 * same change to its reader.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.entity.EffDatedBranchEvictionKey;
import com.elnovio.pl.system.entity.EffDatedMergeBaseEvictionKey;
import com.elnovio.pl.system.entity.EffDatedVersionKey;
import com.elnovio.pl.system.entity.VersionedKey;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

final class CacheChangeSerializationUtil {
  /**
   * Each tag is the first byte of a serialized key, and readVersionKey must map each value back to
   * the class that writeVersionKey wrote it for.
   */
  public static final int VERSION_KEY = 1;
  public static final int EFFDATED_VERSION_KEY = 2;
  public static final int EFFDATED_BRANCH_EVICTION_KEY = 3;
  private static final int EFFDATED_MERGE_BASE_EVICTION_KEY = 4;

  static void writeVersionKey(ObjectOutput out, VersionedKey versionKey) throws IOException
  {
    // The exact-class comparison, rather than instanceof, sends a subclass to its own branch or to
    // the exception. Without it, a subclass would be written as its parent and lose its extra
    // fields.
    if (versionKey.getClass() == VersionedKey.class) {
      out.writeByte(VERSION_KEY);
      // A null version is written as -1, and readVersionKey takes -1 as the sign to use the
      // constructor that has no version.
      if (versionKey.isNullVersion()) {
        out.writeInt(-1);
      }
      else {
        out.writeInt(versionKey.getVersion());
      }
      writeKey(out, versionKey.getId());
    }
    else if (versionKey.getClass() == EffDatedVersionKey.class) {
      out.writeByte(EFFDATED_VERSION_KEY);
      EffDatedVersionKey effDatedVersionKey = (EffDatedVersionKey) versionKey;
      if (effDatedVersionKey.isNullVersion()) {
        out.writeInt(-1);
      }
      else {
        out.writeInt(effDatedVersionKey.getVersion());
      }
      writeKey(out, effDatedVersionKey.getId());
      writeEffDatedKey(out, effDatedVersionKey.getEffDatedKey());
    }
    else if (versionKey.getClass() == EffDatedBranchEvictionKey.class) {
      // Eviction keys carry only the id, with no version and no effective-dated key, so their read
      // branches read a single key.
      out.writeByte(EFFDATED_BRANCH_EVICTION_KEY);
      writeKey(out, versionKey.getId());
    }
    else if (versionKey.getClass() == EffDatedMergeBaseEvictionKey.class) {
      out.writeByte(EFFDATED_MERGE_BASE_EVICTION_KEY);
      writeKey(out, versionKey.getId());
    }
    else {
      throw new IllegalArgumentException("Unknown VersionKey subtype: " + versionKey.getClass());
    }
  }

  static VersionedKey readVersionKey(ObjectInput in) throws ClassNotFoundException, IOException
  {
    byte type = in.readByte();

    if (type == VERSION_KEY) {
      int ver = in.readInt();
      Key key = readKey(in);
      if (ver == -1) {
        return new VersionedKey(key);
      }
      return new VersionedKey(key, ver);
    }
    if (type == EFFDATED_VERSION_KEY) {
      int ver = in.readInt();
      Key key = readKey(in);
      EffDatedKey effDatedKey = readEffDatedKey(in);
      if (ver == -1) {
        return new EffDatedVersionKey(key, effDatedKey);
      }
      return new EffDatedVersionKey(key, ver, effDatedKey);
    }
    if (type == EFFDATED_BRANCH_EVICTION_KEY) {
      return new EffDatedBranchEvictionKey(readKey(in));
    }
    if (type == EFFDATED_MERGE_BASE_EVICTION_KEY) {
      return new EffDatedMergeBaseEvictionKey(readKey(in));
    }
    throw new IllegalArgumentException("Unknown VersionKey type: " + type);
  }

  static void writeKey(ObjectOutput out, Key key) throws IOException
  {
    // Only exact Key instances are accepted, because the form written below records just the value
    // and the type name, and a subtype could not be rebuilt from that.
    if (key.getClass() != Key.class) {
      throw new IllegalArgumentException("Unknown subtype of the Key: " + key.getClass().getName());
    }
    out.writeLong(key.getValue());
    out.writeObject(key.getType().getRelativeName());
  }

  static Key readKey(ObjectInput in) throws IOException, ClassNotFoundException
  {
    long value = in.readLong();
    // The type name was written with writeObject, so it is read back as a String. The lookup then
    // turns it into an entity type, and any failure there is rethrown as InvalidObjectException so
    // that callers see an IOException.
    String relativeName = (String) in.readObject();
    try {
      IEntityType entityIntrinsicType = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(relativeName);
      return new Key(entityIntrinsicType, value);
    }
    catch (Exception e) {
      throw new InvalidObjectException("Error deserializing Key of \"" + Key.class.getName() + "\":" + e.getMessage());
    }
  }

  static void writeEffDatedKey(ObjectOutput out, EffDatedKey effDatedKey) throws IOException
  {
    if (effDatedKey.getClass() != EffDatedKey.class) {
      throw new IllegalArgumentException("Unknown subtype of the EffDatedKey: " + effDatedKey.getClass().getName());
    }
    // The branch key is written before the fixed key, which is the order in which readEffDatedKey
    // reads them and passes them to the EffDatedKey constructor.
    writeKey(out, effDatedKey.getBranchId());
    writeKey(out, effDatedKey.getFixedId());
  }

  static EffDatedKey readEffDatedKey(ObjectInput in) throws IOException, ClassNotFoundException
  {
    Key branchId = readKey(in);
    Key fixedId = readKey(in);
    return new EffDatedKey(branchId, fixedId);
  }
}
