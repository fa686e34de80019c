package com.elnovio.pl.system.database.sql;

import gw.datatype.GWJdbcType;

/**
 * Basically a TransmutedValue specialization for {@link LikePredicate}.
 * 
 * It is an unbound {@link com.elnovio.datamodel.query.IPropertyInfo} which
 * can be prefixed and/or "escaped".
 */
public interface SQLLikeClauseStringValue extends LikeClauseValue
{
  /**
   * Carries a JDBC type, unlike ParameterizedLikeClauseValue, which carries a data type.
   */
  public GWJdbcType getJdbcType();
}
