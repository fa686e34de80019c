package com.elnovio.pl.system.entity.impl;

import com.elnovio.commons.entity.Key;
import gw.plugin.approval.ApprovalResult;
import gw.plugin.approval.UserGroupPair;
import com.elnovio.pl.system.approval.ApprovalHandler;
import com.elnovio.pl.system.entity.Approvable;
import com.elnovio.pl.system.entity.gen.ApprovableStub;

/**
 * The default implementation class for a bean that is approvable.
 *
 */
public class ApprovableImpl extends ApprovableStub implements Approvable {
  /**
   * @see com.elnovio.pl.system.entity.aspect.AspectBase#AspectBase(BeanProxy)
   */
  public ApprovableImpl(Approvable approvable) {
    super(approvable);
  }

  // Must be implemented by the subtype of the bean.
  public ApprovalHandler getApprovalHandler() {
    // Throws so that an approvable bean type that does not override these three methods fails at
    // its first call instead of returning null.
    throw new UnsupportedOperationException("The subtype of the bean must implement these methods");
  }

  // Must be implemented by the subtype of the bean.
  public UserGroupPair getApprovingUser(Key requestingUserId) {
    throw new UnsupportedOperationException("The subtype of the bean must implement these methods");
  }

  // Must be implemented by the subtype of the bean.
  public ApprovalResult requiresApproval(Key requestingUserId) {
    // Same rule as the two methods above. A subtype must override this one too.
    throw new UnsupportedOperationException("The subtype of the bean must implement these methods");
  }
}
