/*
 * Name/value pair for a column parameter. The name is fixed at construction, while the value may
 * be null and can be replaced later through setValue.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnParameterData extends WritableMetadataObject {

  @NotNull private final String _name;
  @Nullable private String _value;

  public ColumnParameterData(@NotNull String name, @Nullable String value) {
    this._name = name;
    this._value = value;
  }

  public String name() {
    return _name;
  }

  public void setValue(@Nullable String value) {
    _value = value;
  }

  @Nullable
  public String value() {
    return _value;
  }

}
