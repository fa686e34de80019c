package com.elnovio.pl.metadata.codegen.model.impl;

/**
 * Attributes that can be conveyed about a generated type
 */
enum GeneratedTypeAttribute {
  /**
   * GeneratedTypeMetadata only checks whether this constant is present.
   */
  CUSTOMIZABLE, // the generated type is customizable
}
