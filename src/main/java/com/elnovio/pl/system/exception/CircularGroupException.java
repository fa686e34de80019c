package com.elnovio.pl.system.exception;

import entity.Group;

/**
 * Exception thrown if a circular group dependency is created.
 */
public class CircularGroupException extends BeanCallbackException
{
  /**
   * Hands the group that would close a cycle to the base exception.
   */
  public CircularGroupException( Group group )
  {
    super( group );
  }
}
