/*
 * Ties the static assignment permission handling to Activity, passing ACTRAOWN then ACTRAUNOWN as
 * the two system permissions.
 */
package com.elnovio.pl.domain.assignment.impl;

import entity.Activity;

import typekey.SystemPermissionType;

public class ActivityAssignmentPermissionHandler extends StaticAssignmentPermissionHandler
{
  public ActivityAssignmentPermissionHandler()
  {
    super( SystemPermissionType.TC_ACTRAOWN.get(), SystemPermissionType.TC_ACTRAUNOWN.get(), Activity.TYPE.get() );
  }
}
