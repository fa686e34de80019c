package com.elnovio.pl.system.database.query.impl;

import com.google.common.base.Throwables;

import java.io.IOException;

/**
 * This inserts the Oracle hint "NO_UNNEST" after the select.
 */
public class OracleNoUnnestQueryHint extends OracleQueryHintBase
{
  @Override
  public boolean shouldAppendAfterSelect()
  {
    return true;
  }

  @Override
  public void appendHintAfterSelect(Appendable sqlBuilder)
  {
    try
    {
      sqlBuilder.append("NO_UNNEST");
    } catch (IOException e)
    {
      throw Throwables.propagate(e);
    }
  }
}
