package com.elnovio.pl.system.database.query.impl;

import java.io.IOException;

/**
 * Query hint to force legacy cardinality evaluation.
 */
public class SQLServerQueryPre2014CEHint extends SQLServerUpdateHintBase
{
  // Force SQL Server to use the legacy cardinality estimation
  public static final String QUERY_HINT_TEXT = "OPTION(USE HINT ('FORCE_LEGACY_CARDINALITY_ESTIMATION'))";

  /**
   * Query hint should be added to the end of the query.
   * @return true / always true
   */
  @Override
  public boolean shouldAppendAfterQuery()
  {
    return true;
  }

  /**
   * Appends the hint text after the query.
   * @param sqlBuilder SQL builder
   */
  @Override
  public void appendHintAfterQuery( Appendable sqlBuilder )
  {
    try
    {
      // The whole OPTION clause is written in one piece. This class does not extend the
      // query-level base, so no prefix, postfix or separator is added.
      sqlBuilder.append( QUERY_HINT_TEXT );
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }

  }
}
