package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;

/** The base class for all other sanity checks
 */
abstract class SanityCheck {

  /**
   * Returning normally means the check passed; failure is signalled by throwing.
   */
  public abstract void sanityCheck() throws GWLifecycleException;
}
