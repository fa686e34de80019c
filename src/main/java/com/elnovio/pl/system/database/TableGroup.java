/*
 * Holds a named table group and its sorted set of table names.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.util.Nameable;

import java.util.TreeSet;

/**
 * This class holds a table group definition.
 *
 */
public class TableGroup implements Nameable, Comparable {

  private String _name;
  private TreeSet<String> _tableNames;

  TableGroup(String name, TreeSet<String> tableNames) {
    _name = name;
    _tableNames = tableNames;
  }

  public String getName() {
    return _name;
  }

  public TreeSet<String> getTableNames() {
    return _tableNames;
  }

  /**
   * Compares by name only, so a TreeSet keeps one group per name; a non-TableGroup argument throws
   * ClassCastException.
   */
  public int compareTo(Object other) {
    return getName().compareTo(((TableGroup) other).getName());
  }

  public String toString() {
    return getName();
  }

}
