package com.elnovio.pl.system.server.config.database;

/**
 * Oracle parallel query during upgrade: "enable" uses it where configured, "disable" never.
 */
public enum OraParallelQueryType {
  enable,
  disable
}
