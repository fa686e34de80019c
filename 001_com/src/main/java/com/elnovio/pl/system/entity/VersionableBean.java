package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;

import gw.entity.EntityName;

/**
 * calculateNextVersion may return null when no version can be computed, so callers must handle
 * that case.
 */
@EntityName(name="entity.Versionable")
public interface VersionableBean extends Versionable, KeyableBean {
  /**
   * An implementation must calculate the next version number. Our algorithm is:
   * <ul><li>In edit mode: increment the version
   * <li> otherwise: no change
   * </ul>
   * @return calculated version or null if can't be calculated
   */
  public Integer calculateNextVersion();
  
  /**
   * Tell the versionable whether validation should be triggered for the version change.
   * @return whether a version change validation should be triggered.
   */
  public boolean shouldTriggerValidation();
}
