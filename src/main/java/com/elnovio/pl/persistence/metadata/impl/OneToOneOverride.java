/*
 * Overrides a one-to-one field definition by keeping its triggersValidation setting as a raw
 * string attribute. The setter stores that string, and the getters parse it into an optional
 * boolean.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OneToOneOverride extends FieldOverride implements ValidationTriggerFieldOverride {

  @NotNull
  @Override
  public Class< ? extends FieldDataImpl > getOverrideFieldClass()
  {
    return OneToOneDataImpl.class;
  }

  @NotNull
  @Override
  public String getOverrideElementName()
  {
    return "onetoone-override";
  }

  @Override
  public void setTriggersValidationAttributeValue( @Nullable String triggersValidation )
  {
    setAttribute( "triggersValidation", triggersValidation );
  }

  @Override
  public boolean triggersValidation()
  {
    // Throws NoSuchElementException when the attribute is unset or blank.
    return getTriggersValidation().get();
  }

  @NotNull
  @Override
  public OptionalBooleanAttributeValue getTriggersValidation()
  {
    // Parsing happens on every call, so a later setTriggersValidationAttributeValue is reflected
    // at once.
    return OptionalBooleanAttributeValue.valueOf(getAttributeValue( "triggersValidation" ));
  }
}
