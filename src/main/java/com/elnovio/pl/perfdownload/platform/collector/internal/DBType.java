/*
 * Database kinds a snapshot can describe, recorded in its meta info.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal;

public enum DBType {
  SQL_SERVER,
  ORACLE,
  H2,
  POSTGRESQL
}
