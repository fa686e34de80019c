package com.elnovio.pl.system.exception;

import entity.Attribute;

/**
 * Exception thrown if an attribute is still in use.
 */
public class AttributeInUseException extends BeanCallbackException
{
  /**
   * Hands the attribute still in use to the base exception.
   */
  public AttributeInUseException(Attribute attribute)
  {
    super(attribute);    
  }
}
