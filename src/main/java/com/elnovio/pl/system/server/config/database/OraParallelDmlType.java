package com.elnovio.pl.system.server.config.database;

/**
 * Oracle parallel DML during upgrade: "enable" uses it where configured or coded, "disable" never,
 * "enable_all" in all cases unless turned off in the code or config.
 */
public enum OraParallelDmlType {
  enable,
  disable,
  enable_all
}
