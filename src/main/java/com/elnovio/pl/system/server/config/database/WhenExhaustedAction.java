package com.elnovio.pl.system.server.config.database;

/**
 * What borrowing a connection from an exhausted pool does: fail, grow the pool, or block until
 * one is free.
 */
public enum WhenExhaustedAction {
  fail,
  grow,
  block
}
