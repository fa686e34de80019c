/*
 * Verifies before startup that the configured minimum allowed date falls strictly before the
 * maximum, failing with GWLifecycleException otherwise.
 */
package com.elnovio.pl.system.sanitycheck;

import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWLifecycleException;

/**
 * Rejects a MinAllowedDate that is not before MaxAllowedDate.
 */
public class MinMaxAllowedDatesSanityCheck extends PreStartupSanityCheck
{
  public void sanityCheck() throws GWLifecycleException
  {
    // Date.before is strict, so equal min and max dates also fail.
    if( !PLConfigParameters.MinAllowedDate.getValue().before( PLConfigParameters.MaxAllowedDate.getValue() ) )
    {
      throw new GWLifecycleException( PLConfigParameters.MinAllowedDate.getName() + " must be before " + PLConfigParameters.MaxAllowedDate.getName() );
    }
  }
}
