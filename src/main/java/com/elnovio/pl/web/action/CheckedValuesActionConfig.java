/*
 * Defines the expression handles and iterator name that a checked-rows action configuration
 * supplies.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public interface CheckedValuesActionConfig {
  IMethodHandle getCheckedRowAction();
  IMethodHandle getAllCheckedRowsAction();
  IMethodHandle getPickValue();
  String getIterator();
}
