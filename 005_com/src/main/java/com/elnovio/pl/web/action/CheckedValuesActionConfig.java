package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;

/**
 * This interface represents the config settings that are
 * used by CheckedValuesActionListener.
 */
public interface CheckedValuesActionConfig {

  String CHECKED_VALUES = "CheckedValues";
  String CHECKED_VALUE = "CheckedValue";
  String CHECKED_VALUES_ERRORS = "CheckedValuesErrors";

  // action settings
  ActionListener getActionListener();

  IMethodHandle getAllCheckedRowsAction();

  IMethodHandle getCheckedRowAction();

  IMethodHandle getPickValue();

  IType getPickValueType();

  // iterator settings
  String getIterator();

  String getIteratorElementName();

  IType getElementType();

}
