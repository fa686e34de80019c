package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.spatial.ProximitySearchData;

import java.util.HashSet;
import java.util.Set;

/**
 * A spatial search on one column; the search data holds the column and what to search for.
 */
public class ProximitySearchPredicate
  extends Predicate
{
  private ProximitySearchData _proximitySearchData;

  public ProximitySearchPredicate(ProximitySearchData proximitySearchData)
  {
    _proximitySearchData = proximitySearchData;
  }

  public ProximitySearchData getProximitySearchData()
  {
    return _proximitySearchData;
  }

  /**
   * A spatial column is never the retired field.
   */
  @Override
  public boolean restrictsOnRetiredField()
  {
    return false;
  }

  @Override
  public boolean restrictsOnTemporaryBranchField()
  {
    return false;
  }

  @Override
  public Set<String> getExposedTableNamesFromThisQueryBlock()
  {
    Set<String> set = new HashSet<String>();
    set.add(_proximitySearchData.getColumn().getExposedTableName());
    return set;
  }
}
