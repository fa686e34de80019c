package com.elnovio.pl.system.exception;

import entity.Group;

/**
 * 
 * Exception used to indicate an invalid operation on the root group.
 */
public class RootGroupException extends BeanCallbackException
{

  /**
   * The offending root group is passed up so the exception carries the bean.
   */
  public RootGroupException ( final Group bean )
  {
    super ( bean );
  }

}
