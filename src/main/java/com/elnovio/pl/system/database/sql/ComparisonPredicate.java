package com.elnovio.pl.system.database.sql;

import com.elnovio.commons.util.Relop;

/**
 * This predicate is for comparison of two values.  For example:
 * <i>value1 > value2</i>
 * The expression value1 and value2 can be any column, function or constant.
 */
public interface ComparisonPredicate extends BinaryPredicate
{
  public Relop getComparisonOperator();
  /**
   * A permission flag: setting it allows an IS NOT NULL condition but does not add one itself.
   */
  public void setMayAddIsNotNull( boolean mayAddIsNotNull );
  public boolean isMayAddIsNotNull();
}
