/*
 * Defaults an Assignable's assignment status to unassigned only when it is null, leaving any set
 * status unchanged.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.community.tl.AssignmentStatus;

/**
 * Sets default field values on Assignable instances.
 */
public class AssignableFieldsCallbackDelegate {
  public static void setFieldsIfNecessary( final Assignable a ) {
    if( a.getAssignmentStatus()==null ) {
      a.setAssignmentStatus( AssignmentStatus.TC_UNASSIGNED.get() );
    }
  }
}
