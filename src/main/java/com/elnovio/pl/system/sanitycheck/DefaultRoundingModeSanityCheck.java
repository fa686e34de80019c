/*
 * Verifies before startup that DefaultRoundingMode names a java.math.RoundingMode, failing with
 * GWLifecycleException otherwise.
 */
package com.elnovio.pl.system.sanitycheck;

import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWLifecycleException;

import java.math.RoundingMode;

/**
 * Rejects a DefaultRoundingMode that names no java.math.RoundingMode, such as "HALF_UP".
 */
public class DefaultRoundingModeSanityCheck extends PreStartupSanityCheck
{
  public void sanityCheck() throws GWLifecycleException
  {
    String roundingMode = PLConfigParameters.DefaultRoundingMode.getValue();
    try
    {
      // valueOf matches constant names exactly, so "half_up" fails; the result is discarded
      // because only the parse matters.
      RoundingMode.valueOf( roundingMode );
    }
    catch( IllegalArgumentException e )
    {
      throw new GWLifecycleException( PLConfigParameters.DefaultRoundingMode.getName() + " \"" + roundingMode + "\" is not a rounding mode", e );
    }
  }
}
