/*
 * Queries for whether the server runs in dev, test or production mode.
 */
package com.elnovio.pl.system.server;

public interface ServerMode {
  public boolean isDev();
  public boolean isTest();
  public boolean isProduction();
}
