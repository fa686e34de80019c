/*
 * Implemented by metadata objects that collect field tags; hasTags is derived from getTags, which
 * must never return null.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Taggable {

  void addTagData(@NotNull FieldTagData tagData);

  default boolean hasTags(){
    return !getTags().isEmpty();
  }

  @NotNull
  List<FieldTagData> getTags();
}
