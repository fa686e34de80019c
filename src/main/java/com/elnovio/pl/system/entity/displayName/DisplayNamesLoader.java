package com.elnovio.pl.system.entity.displayName;

import com.elnovio.pl.system.dependency.Startable;

import gw.lang.reflect.IType;
import gw.pl.exception.GWLifecycleException;

/**
 * Source of display name definitions, parsed from the display names directory.
 */
public interface DisplayNamesLoader extends Startable {

  /**
   * @return the display name definition for the type, or null if it has none.
   */
  public Entity getEntity ( IType type );

  /**
   * Logs every definition's errors, then fails if there were any.
   */
  public void validateAndLogErrors ( ) throws GWLifecycleException;

  /**
   * Discard the loaded definitions so they are reloaded on next use.
   */
  public void refresh ( );
}
