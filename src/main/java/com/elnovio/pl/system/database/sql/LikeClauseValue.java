package com.elnovio.pl.system.database.sql;

/**
 * Allows the local like value to determine if it needs to use an Escape character.
 * Does not have to be a property.
 *
 * See also {@link LikeClauseStringValue}.
 */
public interface LikeClauseValue extends ValueExpression
{
  public LikeClauseStringValue getValue();

  public boolean isNeedEscape();

  /**
   * Does this use a TPI in searchdenorm?
   * @return value
   */
  public boolean isSearchDenorm();

  /**
   * These flags are settable after construction, so readers see whatever value was set last.
   */
  public void setNeedEscape( boolean needEscape );

  public void setSearchDenorm( boolean value );
}
