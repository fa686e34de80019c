/*
 * Lookup service for entities, delegates and typelists. Each kind offers all its names, all its
 * objects and a single lookup by a non-null name whose result may be null.
 */
package com.elnovio.pl.persistence.metadata;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MetadataService {
  @NotNull
  Collection<String> getAllEntityNames();
  @NotNull
  Collection<EntityData> getAllEntities();
  @Nullable
  EntityData getEntity(@NotNull String name);

  @NotNull
  Collection<String> getAllDelegateNames();
  @NotNull
  Collection<DelegateData> getAllDelegates();
  @Nullable
  DelegateData getDelegate(@NotNull String name);

  @NotNull
  Collection<String> getAllTypelistNames();
  @NotNull
  Collection<TypelistData> getAllTypelists();
  @Nullable
  TypelistData getTypelist(@NotNull String name);
}
