package com.elnovio.pl.system.database.sql;

/**
 * Basically a TransmutedValue specialization for {@link LikePredicate}.
 * 
 * It is an unbound {@link com.elnovio.datamodel.query.IPropertyInfo} which
 * can be prefixed and/or "escaped".
 */
public interface LikeClauseStringValue extends ValueExpression
{
  /** 
   * The string along with its prefix and escaping characters. 
   */
  public String getValue();

  /** 
   * The string as originally given. 
   */
  public String getOriginalValue();

  /** 
   * Whether the comparison ignores case. 
   */
  public boolean isIgnoreCase();

  /** 
   * Whether this is a contains search. 
   */
  public boolean isContainsSearch();
}
