package com.elnovio.pl.system.exception;

import entity.Group;

/**
 * Exception thrown if a group has child groups.
 */
public class ChildGroupException extends BeanCallbackException
{
  /**
   * Hands the group that still has child groups to the base exception.
   */
  public ChildGroupException( Group group )
  {
    super( group );
  }
}
