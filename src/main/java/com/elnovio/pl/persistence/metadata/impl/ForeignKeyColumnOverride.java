/*
 * Overrides a foreign-key column's attributes by name, pairing ForeignKeyColumnDataImpl with the
 * element "foreignkey-override". Importability and validation triggering are kept as raw strings
 * in the attribute map. Each read parses them with OptionalBooleanAttributeValue.valueOf, and the
 * boolean accessors return get() on that parsed value.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ForeignKeyColumnOverride extends ColumnOverride implements ValidationTriggerFieldOverride {

  @Override
  @NotNull
  public Class<? extends FieldDataImpl> getOverrideFieldClass() {
    return ForeignKeyColumnDataImpl.class;
  }

  @Override
  @NotNull
  public String getOverrideElementName() {
    return "foreignkey-override";
  }

  /**
   * Null removes the key, so the value reads back as unset rather than as a stored string.
   */
  public void setImportableAgainstExistingObjectAttributeValue( @Nullable String value ) {
    setAttribute( "importableagainstexistingobject", value );
  }

  public boolean isImportableAgainstExistingObject() {
    return getImportableAgainstExistingObject().get();
  }

  public OptionalBooleanAttributeValue getImportableAgainstExistingObject() {
    return OptionalBooleanAttributeValue.valueOf( getAttributeValue( "importableagainstexistingobject" ) );
  }

  /**
   * Stored under the camel-case key "triggersValidation", unlike the all-lower-case importability
   * key, and getTriggersValidation reads that same spelling.
   */
  @Override
  public void setTriggersValidationAttributeValue(@Nullable String triggersValidation) {
    setAttribute( "triggersValidation", triggersValidation );
  }

  @Override
  public boolean triggersValidation() {
    return getTriggersValidation().get();
  }

  @Override
  @NotNull
  public OptionalBooleanAttributeValue getTriggersValidation() {
    return OptionalBooleanAttributeValue.valueOf(getAttributeValue("triggersValidation"));
  }



}
