/*
 * Override of a field's validation-trigger setting, set as a raw attribute string and read back as
 * an optional boolean.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.MetadataObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValidationTriggerFieldOverride extends MetadataObject {

  void setTriggersValidationAttributeValue(@Nullable String value);

  default boolean triggersValidation(){
    // Calls get on the optional value; what this returns when the attribute is unset is up to
    // OptionalBooleanAttributeValue.
    return getTriggersValidation().get();
  }

  @NotNull OptionalBooleanAttributeValue getTriggersValidation();
}
