/*
 * Wraps an ordered list of consistency checks, optionally tied to the database table they belong
 * to, with the table left null by the no-argument constructor. Checks are appended with add or
 * addAll and read back through iteration or getConsistencyChecks.
 */
package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;

import gw.api.database.ConsistencyCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This represents a collection of ConsistencyChecks.
 */
public class ConsistencyCheckList implements Iterable<ConsistencyCheck>
{
  private AbstractDBTable _table;
  private List<ConsistencyCheck> _list;

  public ConsistencyCheckList()
  {
    _list = new ArrayList<ConsistencyCheck>();
  }

  public ConsistencyCheckList( AbstractDBTable table )
  {
    _table = table;
    _list = new ArrayList<ConsistencyCheck>();
  }

  public void add( ConsistencyCheck check )
  {
    _list.add( check );
  }

  public void addAll( List<ConsistencyCheck> checks )
  {
    _list.addAll( checks );
  }

  public Iterator<ConsistencyCheck> iterator()
  {
    return _list.iterator();
  }

  public List<ConsistencyCheck> getConsistencyChecks()
  {
    // Returns a read-only view rather than a copy, so later adds show through, but callers cannot
    // modify the list.
    return Collections.unmodifiableList( _list );
  }

  public boolean isEmpty()
  {
    return _list.isEmpty();
  }

  public AbstractDBTable getTable()
  {
    return _table;
  }

}
