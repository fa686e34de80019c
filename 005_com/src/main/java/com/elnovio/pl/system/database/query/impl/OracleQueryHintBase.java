package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.DBType;

/**
 * Base class for Oracle specific query hints, which appends hints in the proper Oracle format if
 * the query will execute against Oracle, and doesn't append anything otherwise.
 */
abstract class OracleQueryHintBase extends QueryHintBase
{
    
  /**
   * Hints apply only when the current database is Oracle. On other databases nothing is appended.
   */
  public final boolean isApplicable()
  {
    return DBType.getCurrentType().isOracle();
  }

  public final String getPreText()
  {
    return "/*+";
  }

  public final String getPostText()
  {
    return "*/";
  }

  public final String getSeparator()
  {
    return " ";
  }

  /**
   * By default a hint appends nothing. Subclasses override each should/append pair together, or
   * the append method throws.
   */
  public boolean shouldAppendComment()
  {
    return false;
  }

  /**
   @param sqlBuilder input appendable
   */
  public void appendComment (Appendable sqlBuilder)
  {
    throw new IllegalStateException("Should not be called unless shouldAppendComment() returns true");
  }

  public boolean shouldAppendAfterSelect()
  {
    return false;
  }

  /**
   @param sqlBuilder input appendable
   */
  public void appendHintAfterSelect(Appendable sqlBuilder)
  {
    throw new IllegalStateException("Should not be called unless shouldAppendAfterSelect() returns true");
  }

  public boolean shouldAppendInJoin()
  {
    return false;
  }

  /**
   @param sqlBuilder input appendable
   */
  public void appendHintInJoin(Appendable sqlBuilder)
  {
    throw new IllegalStateException("Does not apply to Oracle");
  }

  public boolean shouldAppendAfterTable()
  {
    return false;
  }

  /**
   @param sqlBuilder input appendable
   */
  public void appendHintAfterTable(Appendable sqlBuilder)
  {
    throw new IllegalStateException("Does not apply to Oracle");
  }

  /**
   * Final, so an Oracle hint can never be placed after the query, unlike DML hints.
   */
  public final boolean shouldAppendAfterQuery()
  {
    return false;
  }

  /**
   @param sqlBuilder input appendable
   */
  public final void appendHintAfterQuery(Appendable sqlBuilder)
  {
    throw new IllegalStateException("Does not apply to Oracle");
  }
}
