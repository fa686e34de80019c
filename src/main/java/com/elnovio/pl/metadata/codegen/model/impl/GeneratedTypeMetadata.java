/*
 * Records whether a generated type is customizable, read once from the attribute collection at
 * construction.
 */
package com.elnovio.pl.metadata.codegen.model.impl;

import java.util.Collection;

/**
 * Metadata supported for the generated type.
 */
class GeneratedTypeMetadata {
  private final boolean _customizable;

  GeneratedTypeMetadata(Collection<GeneratedTypeAttribute> attrs) {
    _customizable = attrs.contains(GeneratedTypeAttribute.CUSTOMIZABLE);
  }

  boolean isCustomizable() {
    return _customizable;
  }
}
