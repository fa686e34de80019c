/*
 * Database kinds accepted by the dbtype attribute, matched by constant name.
 */
package com.elnovio.pl.system.server.config.database;

public enum DbConfigType
{
  sqlserver,
  oracle,
  h2,
  postgresql,
}
