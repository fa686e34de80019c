/*
 * Holds mutable state for one commit: the branch copied from, which stays null until set and is
 * what wasCopiedFrom tests, whether several non-promoted branches are allowed, and a promoted
 * flag.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.effdate.EffDatedBranch;

/**
 * State information regarding current commit
 */
class EffDatedCommitContext {

  private EffDatedBranch _copiedFrom;
  private boolean _allowMultipleNonPromotedBranches;
  private boolean _wasPromoted;

  public EffDatedCommitContext() {
  }

  public EffDatedBranch getCopiedFrom() {
    return _copiedFrom;
  }

  public void setCopiedFrom(EffDatedBranch branch) {
    _copiedFrom = branch;
  }

  public boolean wasCopiedFrom() {
    return (_copiedFrom != null);
  }

  public boolean isAllowMultipleNonPromotedBranches() {
    return _allowMultipleNonPromotedBranches;
  }

  public void setAllowMultipleNonPromotedBranches(boolean allowMultipleNonPromotedBranches) {
    _allowMultipleNonPromotedBranches = allowMultipleNonPromotedBranches;
  }

  /**
   * Once set, the promoted flag stays true for the lifetime of this context, because no method
   * clears it.
   */
  public void setWasPromoted() {
    _wasPromoted = true;
  }

  public boolean wasPromoted() {
    return _wasPromoted;
  }

}
