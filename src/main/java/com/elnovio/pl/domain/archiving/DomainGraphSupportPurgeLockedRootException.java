/*
 * Unchecked exception raised when a root already holds an unexpired purge lock; it keeps the
 * RootInfo so callers can tell which root was refused.
 */
package com.elnovio.pl.domain.archiving;

import entity.RootInfo;

public class DomainGraphSupportPurgeLockedRootException extends RuntimeException {

  private final RootInfo _rootInfo;

  public DomainGraphSupportPurgeLockedRootException(RootInfo rootInfo) {
    super("Cannot purge graph " + rootInfo.getDisplayName() + " because it is already locked for purging.");
    _rootInfo = rootInfo;
  }

  public RootInfo getRootInfo() {
    return _rootInfo;
  }
}
