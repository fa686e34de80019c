package com.elnovio.pl.system.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.security.auth.login.LoginException;

/**
 * This exception is thrown when the server should be in live mode but is in
 * archive mode.
 */
@PublishInGosu
public class ArchiveServerModeException extends LoginException {
  
  /**
   * As a LoginException it can go wherever a login failure is expected, and both constructors are
   * open to Gosu.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ArchiveServerModeException() {
        super();
    }

  @Scriptable(ScriptabilityModifier.ALL)
  public ArchiveServerModeException(String msg) {
        super(msg);
    }
}
