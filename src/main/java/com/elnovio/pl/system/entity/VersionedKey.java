/*
 * Pairs a Key with a bean version as a serializable value, using -1 to mark an absent version. The
 * public constructors take an explicit non-negative version, a Versionable bean's version (a null
 * version becomes the marker), or no version. All of them pass through the private constructor,
 * which rejects a null key. equals and hashCode compare both the key and the version, so one key
 * at two versions gives two distinct values.
 */
package com.elnovio.pl.system.entity;

import entity.Versionable;

import gw.pl.persistence.core.Key;

import java.io.Serializable;

public class VersionedKey implements Serializable {
    private final static int NULL_VERSION = -1;

    private final Key _id;
    private final int _version;

    public VersionedKey(Key id, int version) {
        // The negative check runs after delegation, so a null key is reported before a negative
        // version.
        this(id, version, true);
        if (version < 0) 
            throw new IllegalArgumentException("VersionedKey cannot be constructed with a negative version: " + version);
    }

    public VersionedKey(Versionable bean) {
        this(bean.getID(), bean.getBeanVersion() == null ? NULL_VERSION : bean.getBeanVersion().intValue(), true);
    }

    public VersionedKey(Key id) {
        this(id, NULL_VERSION, true);
    }

    /**
     * The unused boolean only gives this constructor a signature distinct from the public (Key,
     * int) one.
     */
    private VersionedKey(Key id, int version, boolean dummy) {
        if (id == null)
            throw new IllegalArgumentException("VersionedKey cannot be constructed with null key");
        _id = id;
        _version = version;
    }

    public Key getId() {
        return _id;
    }

    public int getVersion() {
        // Reading an absent version throws, so test isNullVersion first when the version may be
        // missing.
        if (isNullVersion())
            throw new IllegalStateException("Unexpected null version: " + KeyUtil.toVerboseString(getId()));
        else
            return _version;
    }

    public boolean isNullVersion() {
        return _version == NULL_VERSION;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VersionedKey)) return false;

        VersionedKey versionedKey = (VersionedKey) o;

        if (_version != versionedKey._version) return false;
        if (!_id.equals(versionedKey._id)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = _id.hashCode();
        result = 29 * result + _version;
        return result;
    }

    public String toString() {
        return KeyUtil.toVerboseString(_id) + " v" + _version;
    }
}
