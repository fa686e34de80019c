package com.elnovio.pl.system.database.schema.triggers;

/**
 * Typesafe enumeration of points in the database upgrader's execution flow at which version triggers, columns and
 * indexes may choose to execute.
 */
public final class ExecutionTime {

  /**
   * Private constructor to restrict object instantiation to this class itself.
   */
  private ExecutionTime() {
  }

  /**
   * Run before schema inspection / upgrade in upgrader
   */
  public static final ExecutionTime BEFORE_SCHEMA_INSPECTION = new ExecutionTime();

  /**
   * Run after the upgrade
   */
  public static final ExecutionTime AFTER_UPGRADE = new ExecutionTime();
}
