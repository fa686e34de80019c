package com.elnovio.commons.entity;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Public interface implemented by classes that provide access to their entity bundle.
 */
public interface BundleProvider {

  /**
   * Returns the entity bundle that contains this Bean
   */
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public EntityBundle getBundle();
}
