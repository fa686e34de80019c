package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Verifies that the default owner can be located
 */
public class SingleDefaultOwnerSanityCheck extends PostStartupSanityCheck {
  public void sanityCheck() throws GWLifecycleException {
    try {
      //this will generate an exception if the default owner cannot be located
      PLDependencies.getUserFinder().findDefaultOwner();
    } catch (Throwable t) {
      throw new GWLifecycleException("Default user cannot be located", t);
    }
  }
}
