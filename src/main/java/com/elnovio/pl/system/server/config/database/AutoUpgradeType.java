/*
 * Values of the autoupgrade attribute; manual applies when it is absent.
 */
package com.elnovio.pl.system.server.config.database;

public enum AutoUpgradeType {
  full,
  manual
}
