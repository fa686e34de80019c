package com.elnovio.pl.system.server.config.database;

/**
 * Oracle table compression: none, basic (COMPRESS BASIC) or advanced (ROW STORE COMPRESS ADVANCED).
 */
public enum OracleTableCompressionType {
  NONE, BASIC, ADVANCED
}
