/*
 * An immutable name/value pair used as a field tag; the name is required and the value may be
 * null.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldTagData extends WritableMetadataObject {

  @NotNull
  private final String _name;
  @Nullable
  private final String _value;

  public FieldTagData(@NotNull final String name, @Nullable final String value) {
    _name = name;
    _value = value;
  }

  @NotNull
  public String name() {
    return _name;
  }

  @Nullable
  public String value() {
    return _value;
  }
}
