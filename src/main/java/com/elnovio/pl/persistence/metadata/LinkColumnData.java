/*
 * A link column whose target entity may be null.
 */
package com.elnovio.pl.persistence.metadata;

import org.jetbrains.annotations.Nullable;

public interface LinkColumnData {
  @Nullable EntityData getTargetEntity();
}
