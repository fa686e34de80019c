package com.elnovio.simplexmlschema.info;

/**
 * A dotted schema version such as "1.0.0", compared part by part as numbers.
 */
public class SchemaVersion implements Comparable<SchemaVersion> {
  private final String _version;
  private final int[] _parts;

  public SchemaVersion(String version) {
    _version = version;
    String[] parts = version.split("\\.");
    _parts = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      _parts[i] = Integer.parseInt(parts[i].trim());
    }
  }

  @Override
  public int compareTo(SchemaVersion other) {
    for (int i = 0; i < Math.max(_parts.length, other._parts.length); i++) {
      int mine = i < _parts.length ? _parts[i] : 0;
      int theirs = i < other._parts.length ? other._parts[i] : 0;
      if (mine != theirs) {
        return Integer.compare(mine, theirs);
      }
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SchemaVersion && compareTo((SchemaVersion) o) == 0;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    int last = _parts.length;
    while (last > 0 && _parts[last - 1] == 0) {
      last--;
    }
    for (int i = 0; i < last; i++) {
      hash = hash * 31 + _parts[i];
    }
    return hash;
  }

  @Override
  public String toString() {
    return _version;
  }
}
