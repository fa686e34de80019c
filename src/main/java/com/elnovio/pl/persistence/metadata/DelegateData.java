/*
 * Delegate metadata exposing all of its fields and the fields it declares itself; neither list may
 * be null.
 */
package com.elnovio.pl.persistence.metadata;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DelegateData extends EntityOrDelegateData {
  @NotNull
  List<FieldData> getFields();
  @NotNull
  List<FieldData> getDeclaredFields();
}
