/*
 * Declares the internal approval operations an entity exposes: getting its approval handler,
 * resolving the user/group pair for a given user key, and deciding which approval result applies
 * to that user.
 */
package com.elnovio.pl.domain.approval.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.approval.ApprovalHandler;

import gw.pl.persistence.core.Key;
import gw.plugin.approval.ApprovalResult;
import gw.plugin.approval.UserGroupPair;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ApprovableInternalMethods {
  public ApprovalHandler getApprovalHandler();
  public UserGroupPair getApprovingUser(Key userId);
  public ApprovalResult requiresApproval(Key userId);
}
