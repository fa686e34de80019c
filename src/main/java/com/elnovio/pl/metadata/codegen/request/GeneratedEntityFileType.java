/*
 * Kinds of generated file an entity can need; six in all.
 */
package com.elnovio.pl.metadata.codegen.request;

public enum GeneratedEntityFileType {
  AUXILIARY, ENHANCEMENT, ENTITY, ENTITY_FRIEND, ENTITY_INTERNAL, VERSION_LIST
}
