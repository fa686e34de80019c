package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.spatial.PolygonSearchData;

import java.util.HashSet;
import java.util.Set;

/**
 * A spatial search on one column; the search data holds the column and what to search for.
 */
public class PolygonSearchPredicate
  extends Predicate
{
  private PolygonSearchData _polygonSearchData;

  public PolygonSearchPredicate(PolygonSearchData polygonSearchData)
  {
    _polygonSearchData = polygonSearchData;
  }

  public PolygonSearchData getPolygonSearchData()
  {
    return _polygonSearchData;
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
    set.add(_polygonSearchData.getColumn().getExposedTableName());
    return set;
  }
}
