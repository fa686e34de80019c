package com.elnovio.pl.system.exception;

import entity.Group;

/**
 * 
 * Exception used to indicate that a group is still in use.
 */
public class GroupInUseException extends BeanCallbackException
{

  /**
   * The group still in use is passed up so the exception carries the bean.
   */
  public GroupInUseException ( final Group bean )
  {
    super ( bean );
  }

}
