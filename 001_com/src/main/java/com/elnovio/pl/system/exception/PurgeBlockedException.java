package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.KeyUtil;

import gw.entity.ILinkPropertyInfo;

/**
 * This exception is used to indicate that a purge tree cannot be built
 * because the tree contains a blocking foreign key and therefore cannot be purged.
 */
public class PurgeBlockedException extends PurgeFailureException {
  private Key _primaryId;
  private Key _blockingId;
  private ILinkPropertyInfo _linkPropertyInfo;

  /**
   * Only primaryId gets the verbose key form; the link and blocking id use their own toString. All
   * three values are also kept for callers.
   */
  public PurgeBlockedException(Key primaryId, ILinkPropertyInfo linkPropertyInfo, Key blockingId) {
    super("Unable to build purge tree ( root = " +
        KeyUtil.toVerboseString(primaryId) +
        ") because it has a blocking foreign key: " + linkPropertyInfo +
        " = " + blockingId);
    _primaryId = primaryId;
    _blockingId = blockingId;
    _linkPropertyInfo = linkPropertyInfo;
  }

  public Key getPrimaryId() {
    return _primaryId;
  }

  public Key getBlockingId() {
    return _blockingId;
  }

  public ILinkPropertyInfo getLinkPropertyInfo() {
    return _linkPropertyInfo;
  }
}
