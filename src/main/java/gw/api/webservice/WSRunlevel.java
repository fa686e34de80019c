package gw.api.webservice;

import gw.api.system.server.Runlevel;

import gw.lang.PublishInGosu;

/**
 * The server run level a web service operation requires; a call made while the server is at an
 * earlier run level is refused.
 */
@PublishInGosu
public enum WSRunlevel {
  /** The server is in maintenance: no daemons run. */
  MAINTENANCE(Runlevel.NODAEMONS),
  DAEMONS(Runlevel.DAEMONS),
  MULTIUSER(Runlevel.MULTIUSER);

  private final Runlevel _runlevel;

  private WSRunlevel(Runlevel runlevel) {
    _runlevel = runlevel;
  }

  /**
   * @return the server run level this value stands for
   */
  public Runlevel getRunlevel() {
    return _runlevel;
  }
}
