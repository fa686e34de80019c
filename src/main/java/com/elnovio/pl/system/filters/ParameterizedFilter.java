package com.elnovio.pl.system.filters;

/**
 * A filter whose display name is built from parameter values; composite filters pass their
 * members' values on.
 */
public interface ParameterizedFilter {

  /**
   * @return the values that fill the filter's display name
   */
  Object[] getParameterValues();
}
