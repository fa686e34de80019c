package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;

/**
 * A property that stands for one element of an associative array: the element of the parent
 * array whose matching field holds the matching value.
 */
public interface IAssociativeArrayPropertyInfo
{
  String getName();

  /**
   * The array this property picks its element from.
   */
  IArrayPropertyInfo getParentArray();

  /**
   * The field of the array's elements that is compared with the matching value.
   */
  IEntityPropertyInfo getField();

  /**
   * The value of the field that marks the element this property stands for.
   */
  Object getMatchingValue();

  boolean isArray();
}
