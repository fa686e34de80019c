/*
 * View column whose target entity may be null.
 */
package com.elnovio.pl.persistence.metadata;

import org.jetbrains.annotations.Nullable;

public interface ViewForeignKeyColumnData extends ViewEntityColumnData {
  @Nullable EntityData getTargetEntity();
}
