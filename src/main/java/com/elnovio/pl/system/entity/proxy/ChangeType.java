package com.elnovio.pl.system.entity.proxy;

/**
 * Fixed set of kinds of change within the entity implementation.
 */
public class ChangeType {
  /**
   * Compared by identity; the private constructor limits the set to these three.
   */
  static final ChangeType PROPERTY = new ChangeType();

  static final ChangeType COMMIT = new ChangeType();

  static final ChangeType ROLLBACK = new ChangeType();

  private ChangeType() { }
}
