/*
 * Marks entities that go through approval: they give their approval handler, the user and group
 * that must approve for a key, and whether approval is needed. The constants pair each display
 * field name with its description.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Key;
import gw.plugin.approval.ApprovalResult;
import gw.plugin.approval.UserGroupPair;
import com.elnovio.pl.system.approval.ApprovalHandler;
import com.elnovio.pl.system.entity.gen.ApprovableStubI;

public interface Approvable extends ApprovableStubI
{
  public static final String DISPLAYFIELD_APPROVALDATE = "ApprovalDate";
  public static final String DISPLAYFIELD_DESC_APPROVALDATE = "The date when the object was ultimately approved or rejected";
  public static final String DISPLAYFIELD_APPROVALSTATUS = "ApprovalStatus";
  public static final String DISPLAYFIELD_DESC_APPROVALSTATUS = "The approval status of the object";
  public static final String DISPLAYFIELD_REQUESTINGUSERID = "RequestingUserID";
  public static final String DISPLAYFIELD_DESC_REQUESTINGUSERID = "The user submitting the object for approval";


  ApprovalHandler getApprovalHandler();


  UserGroupPair getApprovingUser( Key key );

  ApprovalResult requiresApproval( Key key );

  /**
   * Empty nested interface with no members.
   */
  interface DisplayFields
  {
  }

}
