/*
 * Base for column field overrides that stores two optional attributes as raw strings: histogram
 * creation under "createhistogram" and nullability under "nullok". Each read parses the stored
 * string into an OptionalBooleanAttributeValue. The accessors are final, so subclasses cannot
 * change these attribute keys.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColumnOverride extends FieldOverride implements HistogramCreatingFieldOverride, NullableFieldOverride {

  @Override
  public final void setCreateHistogramAttributeValue(@Nullable String value) {
    setAttribute("createhistogram", value);
  }

  @Override
  @NotNull
  public final OptionalBooleanAttributeValue getCreateHistogram() {
    return OptionalBooleanAttributeValue.valueOf(getAttributeValue("createhistogram"));
  }

  @Override
  public final void setNullableAttributeValue(@Nullable String value) {
    setAttribute("nullok", value);
  }

  @Override
  @NotNull
  public final OptionalBooleanAttributeValue getNullable() {
    return OptionalBooleanAttributeValue.valueOf(getAttributeValue("nullok"));
  }

}
