package com.elnovio.pl.domain.approval.impl;

import com.elnovio.pl.system.approval.ApprovalHandler;
import com.elnovio.pl.system.entity.aspect.AspectBase;

import entity.Approvable;

import gw.pl.persistence.core.Key;
import gw.plugin.approval.ApprovalResult;
import gw.plugin.approval.UserGroupPair;

/**
 * Aspect base for Approvable. All three approval methods throw here, so each bean subtype has to
 * supply its own handler, approving user and approval check.
 */
public class ApprovableImpl extends AspectBase implements ApprovableInternalMethods {

  public ApprovableImpl(Approvable owner) {
    super(owner);
  }

  /**
   * This is already implemented by the aspect generation
   *
   * @return the actual approval handler used to check approvals
   */
  @Override
  public ApprovalHandler getApprovalHandler() {
    // Reached only when a subtype does not override the method. Callers then get
    // UnsupportedOperationException, not a default approval result.
    throw new UnsupportedOperationException(
        "The subtype of the bean must implement these methods");
  }

  /**
   * This is already implemented by the aspect generation
   *
   * @param userId id of current user
   * @return group/user pair for the current approval operation
   */
  @Override
  public UserGroupPair getApprovingUser(Key userId) {
    throw new UnsupportedOperationException(
        "The subtype of the bean must implement these methods");
  }

  /**
   * This is already implemented by the aspect generation
   *
   * @param userID id of user we are using to determine current approval operation
   * @return what current approval operation is to be done
   */
  @Override
  public ApprovalResult requiresApproval(Key userID) {
    throw new UnsupportedOperationException(
        "The subtype of the bean must implement these methods");
  }
}
