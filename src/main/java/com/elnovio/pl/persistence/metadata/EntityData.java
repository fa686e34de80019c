/*
 * Describes an entity type: an optional display name, at most one direct supertype plus the full
 * supertype list, its direct subtypes, several non-null field lists, an assignability check, and
 * final, abstract and persistent flags.
 */
package com.elnovio.pl.persistence.metadata;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EntityData extends EntityOrDelegateData {
  @Nullable String getDisplayName();
  @Nullable EntityData getSupertype();
  @NotNull List<EntityData> getAllSupertypesInHierarchy();
  @NotNull Collection<EntityData> getImmediateSubtypes();
  boolean assignableFrom(@NotNull EntityData other);
  @NotNull List<FieldData> getFields();
  @NotNull List<FieldData> getDeclaredFields();
  @NotNull List<FieldData> getInternalOnlyFields();
  @NotNull List<FieldData> getAllFields();
  boolean isFinal();
  boolean isAbstract();
  boolean isPersistent();
}
