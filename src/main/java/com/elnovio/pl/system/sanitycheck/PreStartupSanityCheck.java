package com.elnovio.pl.system.sanitycheck;

/**
 * A check run before the server starts its services. Creating one registers it with the
 * SanityChecker.
 */
public abstract class PreStartupSanityCheck extends SanityCheck {

  protected PreStartupSanityCheck() {
    SanityChecker.getInstance().addSanityCheck(this);
  }
}
