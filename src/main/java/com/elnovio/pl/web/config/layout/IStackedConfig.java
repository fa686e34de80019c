package com.elnovio.pl.web.config.layout;

import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * Config side of the "stacked" attribute, kept as an expression evaluated per widget.
 */
public interface IStackedConfig {
  /**
   * @return the value specified by the "stacked" attribute, null means the attribute
   *  is not specified, otherwise, depends on the expression result for the attribute
   */
  IMethodHandle getStacked();
}
