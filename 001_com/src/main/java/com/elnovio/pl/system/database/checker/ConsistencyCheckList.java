/*
 * Collects consistency checks in insertion order in a growable list. It hands them out by iterator
 * or by copying them into a caller's collection, and reports whether any were added; duplicates
 * and nulls are kept as given.
 */
package com.elnovio.pl.system.database.checker;

import gw.api.database.ConsistencyCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ConsistencyCheckList {

  private List<ConsistencyCheck> _list;

  public ConsistencyCheckList() {
    _list = new ArrayList<ConsistencyCheck>();
  }

  public void add(ConsistencyCheck check) {
    _list.add(check);
  }

  public void addAll(List<ConsistencyCheck> checks) {
    _list.addAll(checks);
  }

  public Iterator iterator() {
    return _list.iterator();
  }

  public void getConsistencyChecks(Collection<ConsistencyCheck> addToCollection) {
    addToCollection.addAll(_list);
  }

  public boolean isEmpty() {
    return _list.isEmpty();
  }

}
