package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Assignable;

import typekey.AssignmentStatus;

/**
 * A bean's assignment status is filled in only when it is null, so a status that is already set is
 * never overwritten.
 */
public class AssignableFieldsCallbackDelegate {
  /**
   * Initializes the fields in the bean, if necessary.
   *
   */
  public static void setFieldsIfNecessary(Assignable bean) {
    // a bean without an assignment status starts out unassigned
    if (bean.getAssignmentStatus() == null) {
      InternalMethods.asAssignableInternal(bean).setAssignmentStatus( AssignmentStatus.TC_UNASSIGNED.get() );
    }

  }
}
