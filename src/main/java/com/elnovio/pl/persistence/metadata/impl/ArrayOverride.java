/*
 * Override element for array fields that carries one optional attribute, triggersValidation. The
 * attribute is kept as a raw string and parsed into an OptionalBooleanAttributeValue on each read.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArrayOverride extends FieldOverride implements ValidationTriggerFieldOverride {

  @Override
  @NotNull
  public Class<? extends FieldDataImpl> getOverrideFieldClass() {
    return ArrayDataImpl.class;
  }

  @Override
  @NotNull
  public String getOverrideElementName() {
    return "array-override";
  }

  @Override
  public void setTriggersValidationAttributeValue(@Nullable String value) {
    setAttribute("triggersValidation", value);
  }

  @Override
  public boolean triggersValidation() {
    // Goes through the parsed optional value, so the result for an absent attribute is whatever
    // OptionalBooleanAttributeValue.get gives.
    return getTriggersValidation().get();
  }

  @Override
  @NotNull
  public OptionalBooleanAttributeValue getTriggersValidation() {
    return OptionalBooleanAttributeValue.valueOf(getAttributeValue("triggersValidation"));
  }

}
