/*
 * Validation-trigger flag settable from a boolean or a string; the string form is true only for
 * "true" in any case, so null or any other text gives false.
 */
package com.elnovio.pl.persistence.metadata;

import org.jetbrains.annotations.Nullable;

public interface ValidationTriggerField {
  default void setTriggersValidation(@Nullable String trigger) {
    setTriggersValidation(Boolean.valueOf(trigger));
  }
  void setTriggersValidation(boolean trigger);
  boolean triggersValidation();
}
