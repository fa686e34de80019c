package com.elnovio.pl.system.server.config.manager;

/**
 * A configuration entry that may apply only on some servers or in some environments. A null server
 * or env means any.
 */
public interface EnvSpecific {
  String getServer();

  String getEnv();
}
