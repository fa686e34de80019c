package com.elnovio.pl.system.database.schema;

/**
 * The table prefix a data model entity's table uses.
 */
public enum TablePrefix {
  /**
   * Customer extensions use the extension prefix, other tables use the base prefix.
   */
  DEFAULT,
  /**
   * Use the base prefix
   */
  BASE,
  /**
   * Use the extension prefix
   */
  EXTENSION
}
