package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

/**
 * This exception is used to indicate that no assignment could be found for an assignable.
 */
public class NoAssignmentFoundException extends UserDisplayableException
{
  private Key _assignableId;

  /**
   * The assignable goes to the display message and its id is kept separately. A null assignable
   * throws here.
   */
  public NoAssignmentFoundException(Assignable assignable, DisplayKey key) {
    super(key, assignable);
    _assignableId = assignable.getId();
  }

  public Key getAssignableId() {
    return _assignableId;
  }
}
