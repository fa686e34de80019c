package com.elnovio.pl.system.sanitycheck;

/**
 * A check run once the server's services have started. Creating one registers it with the
 * SanityChecker.
 */
public abstract class PostStartupSanityCheck extends SanityCheck {

  protected PostStartupSanityCheck() {
    SanityChecker.getInstance().addSanityCheck(this);
  }
}
