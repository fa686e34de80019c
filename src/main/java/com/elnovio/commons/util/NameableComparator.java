/*
 * Sorts Nameable objects by name, case-sensitively through String.compareTo.
 */
package com.elnovio.commons.util;

import java.util.Comparator;

/**
 * Orders Nameables by name; null names come first.
 */
public class NameableComparator implements Comparator<Nameable> {
  public int compare(Nameable n1, Nameable n2) {
    String name1 = n1.getName();
    String name2 = n2.getName();
    // Null names come first and tie with each other, so null against "a" gives -1.
    if (name1 == null || name2 == null) {
      return name1 == null ? (name2 == null ? 0 : -1) : 1;
    }
    return name1.compareTo(name2);
  }
}
