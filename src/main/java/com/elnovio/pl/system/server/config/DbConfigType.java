/*
 * Accepted dbtype attribute values, matched case-sensitively by name in Database.getDbtype.
 */
package com.elnovio.pl.system.server.config;

public enum DbConfigType
{
  sqlserver, oracle, h2, rac
}
