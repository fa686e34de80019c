/*
 * Wraps a group in a bean-callback exception by passing it to the base constructor.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.domain.community.GroupBase;

public class GroupInUseException extends BeanCallbackException
{
  public GroupInUseException( GroupBase group )
  {
    super( group );
  }
}
