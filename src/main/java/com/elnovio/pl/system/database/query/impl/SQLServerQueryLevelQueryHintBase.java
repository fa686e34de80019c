package com.elnovio.pl.system.database.query.impl;

/**
 * Query hint which is appended as query-level hint like
 * "OPTION (hint)".
 */
abstract class SQLServerQueryLevelQueryHintBase extends SQLServerQueryHintBase
{
  /**
   * The leading space keeps the clause apart from the query text it follows. getPostText supplies
   * the closing parenthesis.
   */
  public static final String OPTION_CLAUSE_PREFIX = " OPTION(";

  /**
   * These placement answers are final and keep the parent's values, so a subclass can only place a
   * query-level hint after the query.
   */
  @Override
  public final boolean shouldAppendComment()
  {
    return super.shouldAppendComment();
  }

  @Override
  public final boolean shouldAppendAfterSelect()
  {
    return super.shouldAppendAfterSelect();
  }

  @Override
  public final boolean shouldAppendInJoin()
  {
    return super.shouldAppendInJoin();
  }

  @Override
  public final boolean shouldAppendAfterTable()
  {
    return super.shouldAppendAfterTable();
  }

  /**
   * All query-level hints must be appended after the query text
   *
   * @return true / always true
   */
  @Override
  public final boolean shouldAppendAfterQuery()
  {
    return true;
  }

  /**
   * Prefix for the hint.
   *
   * @return prefix text
   */
  @Override
  public final String getPreText()
  {
    return OPTION_CLAUSE_PREFIX;
  }

  /**
   * Postfix for hint.
   *
   * @return end clause
   */
  @Override
  public final String getPostText()
  {
    return ")";
  }

  /**
   * Separator for hint values
   *
   * @return hint values separator
   */
  @Override
  public final String getSeparator()
  {
    // A comma separates hint values inside one OPTION(...).
    return ", ";
  }
}
