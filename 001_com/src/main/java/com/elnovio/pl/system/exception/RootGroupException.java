package com.elnovio.pl.system.exception;

import com.elnovio.pl.domain.community.GroupBase;

/**
 * This exception is used to indicate that an operation is not allowed for the root group
 */

public class RootGroupException extends BeanCallbackException {
  /**
   * Carries only the affected group; no message text is supplied here.
   */
  public RootGroupException(GroupBase group)
  {
    super(group);
  }

}
