package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;

/**
 * Database metadata about a sequence. Sequences order by name, ignoring case, so a set of them
 * keeps one entry per name.
 */
public class SequenceSchema implements Nameable, Comparable<SequenceSchema> {

  private final String _name;

  public SequenceSchema(String name) {
    _name = name;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public int compareTo(SequenceSchema other) {
    return _name.compareToIgnoreCase(other._name);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SequenceSchema && compareTo((SequenceSchema) o) == 0;
  }

  @Override
  public int hashCode() {
    return _name.toLowerCase().hashCode();
  }

  @Override
  public String toString() {
    return _name;
  }
}
