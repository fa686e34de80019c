/*
 * Scriptability levels; isHidden is true for doesNotExist and hidden, and false only for all.
 */
package com.elnovio.pl.persistence.metadata;

public enum ScriptabilityLevel {
  all,
  doesNotExist,
  hidden;

  public boolean isHidden() {
    return this == doesNotExist || this == hidden;
  }
}
