/*
 * Copies the optional triggersValidation value from an override onto the overridden field by
 * passing the override's getter and the field's setter to BooleanAttributeOverrideApplier, which
 * decides whether the value is applied.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.ValidationTriggerField;
import com.elnovio.pl.persistence.metadata.impl.ValidationTriggerFieldOverride;

import org.jetbrains.annotations.NotNull;

final class ValidationTriggerFieldOverrideApplier {

  private ValidationTriggerFieldOverrideApplier() {
  }

  static void apply(@NotNull ValidationTriggerField overriddenField, @NotNull ValidationTriggerFieldOverride override) {
    BooleanAttributeOverrideApplier.apply(override::getTriggersValidation, overriddenField::setTriggersValidation);
  }

}
