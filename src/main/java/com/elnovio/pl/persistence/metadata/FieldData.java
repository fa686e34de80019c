/*
 * Common metadata of every field: name, description, declaration kind, declaring and defining
 * entity, getter and setter scriptability, deprecation.
 */
package com.elnovio.pl.persistence.metadata;

public interface FieldData extends MetadataObject {
  String getName();
  String getDescription();
  FieldDeclarationType getFieldDeclarationType();
  EntityData getDeclaringType();
  EntityData getDefiningType();
  ScriptabilityLevel getGetterScriptability();
  ScriptabilityLevel getSetterScriptability();
  boolean isDeprecated();
}
