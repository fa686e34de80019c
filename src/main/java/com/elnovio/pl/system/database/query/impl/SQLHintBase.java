package com.elnovio.pl.system.database.query.impl;

/**
 * A hint written after the query; isApplicable decides whether it is generated.
 */
public abstract class SQLHintBase {
  // Controls whether the hint is generated or not.
  public abstract boolean isApplicable();

  public abstract String getSeparator();

  public abstract boolean shouldAppendAfterQuery();
  public abstract void appendHintAfterQuery(Appendable sqlBuilder);
}
