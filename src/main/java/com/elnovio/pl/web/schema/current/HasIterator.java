package com.elnovio.pl.web.schema.current;

import gw.lang.reflect.IType;

/**
 * Implemented by elements that expose the value type of their iterator.
 */
public interface HasIterator
{

  /**
   * Type of the values this element's iterator yields.
   */
  IType getIteratorValueType();

}
