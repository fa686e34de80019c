/*
 * User-displayable exception whose message comes from the given display key, with the assignable
 * passed alongside it.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Assignable;

public class NoAssignmentFoundException extends UserDisplayableException
{
  public NoAssignmentFoundException ( Assignable assignable, DisplayKey key )
  {
    super ( key, assignable );
  }

}
