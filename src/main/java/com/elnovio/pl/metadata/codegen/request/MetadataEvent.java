/*
 * Value object naming one metadata object and what happened to it. Equality and hashing use both
 * the name and the type, so a set holds one event per pair, while the same name with different
 * types stays separate.
 */
package com.elnovio.pl.metadata.codegen.request;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MetadataEvent {

  @NotNull
  private final String _metadataObjectName;
  @NotNull
  private final MetadataEventType _type;

  MetadataEvent(@NotNull final String metadataObjectName, @NotNull final MetadataEventType metadataEventType) {
    _metadataObjectName = metadataObjectName;
    _type = metadataEventType;
  }

  @NotNull
  String metadataObjectName() {return _metadataObjectName;}

  @NotNull
  MetadataEventType type() {return _type;}

  @Override
  public boolean equals(@Nullable final Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof MetadataEvent)) {
      return false;
    }
    final MetadataEvent otherMetadataEvent = (MetadataEvent) other;
    return _type == otherMetadataEvent._type && _metadataObjectName.equals(otherMetadataEvent._metadataObjectName);
  }

  @Override
  public int hashCode() {
    // Combines the name and type hashes with the usual multiply-by-31 step, matching the fields
    // that equals compares.
    int result = _metadataObjectName.hashCode();
    result = 31 * result + _type.hashCode();
    return result;
  }

  @Override
  @NotNull
  public String toString() {
    // Prints as, for example, ENTITY_UPDATED: Foo.
    return _type + ": " + _metadataObjectName;
  }

}
