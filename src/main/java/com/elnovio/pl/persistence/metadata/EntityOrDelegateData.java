/*
 * Common base of EntityData and DelegateData: nullable name, field lookup by a possibly null name,
 * extendable flag.
 */
package com.elnovio.pl.persistence.metadata;

import org.jetbrains.annotations.Nullable;

public interface EntityOrDelegateData extends MetadataObject {
  @Nullable String getName();
  @Nullable FieldData getField(@Nullable String fieldName);
  boolean isExtendable();
}
