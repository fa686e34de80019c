package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.List;

/**
 * Public id finder that never finds anything: lookups return null or an empty list.
 */
public class EmptyPublicIdFinder implements PublicIdFinder { 
  /**
   * One shared instance. It holds no state, so sharing it is harmless.
   */
  private static EmptyPublicIdFinder _finder = new EmptyPublicIdFinder();

  public static PublicIdFinder getFinder() {
    return _finder;
  }

  private EmptyPublicIdFinder() {}

  @Override
  public KeyableBean findByPublicId(IEntityType bodyType, String publicId) {
    return null;
  }

  @Override
  public List findPublicIdKeys(IEntityType bodyType, String[] publicIds) {
    // The shared immutable empty list. Callers cannot add to it.
    return Collections.EMPTY_LIST;
  }
}
