/*
 * Holds flags for an effdated commit: the branch it was copied from, where null means none (which
 * is what wasCopiedFrom tests), whether several non-promoted branches are allowed, and a promoted
 * flag that can be set but never cleared.
 */
package com.elnovio.pl.system.entity.proxy;

import entity.EffDatedBranch;

public class EffDatedCommitContext {
  private EffDatedBranch _copiedFrom;
  private boolean _allowMultipleNonPromotedBranches;
  private boolean _wasPromoted;

  /**
   * Package-private, so only code in this package creates a context.
   */
  EffDatedCommitContext() {
  }

  public EffDatedBranch getCopiedFrom() {
    return _copiedFrom;
  }

  public void setCopiedFrom( final EffDatedBranch branch ) {
    _copiedFrom = branch;
  }

  public boolean wasCopiedFrom() {
    return _copiedFrom != null;
  }

  public boolean isAllowMultipleNonPromotedBranches() {
    return _allowMultipleNonPromotedBranches;
  }

  public void setAllowMultipleNonPromotedBranches( final boolean allowMultipleNonPromotedBranches ) {
    _allowMultipleNonPromotedBranches = allowMultipleNonPromotedBranches;
  }

  public void setWasPromoted() {
    _wasPromoted = true;
  }

  public boolean wasPromoted() {
    return _wasPromoted;
  }
}
