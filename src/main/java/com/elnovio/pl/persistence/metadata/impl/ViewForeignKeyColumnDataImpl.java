/*
 * View column whose target entity is derived from its path to the primary entity, so callers can
 * treat it like a link column.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.LinkColumnData;
import com.elnovio.pl.persistence.metadata.ViewForeignKeyColumnData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewForeignKeyColumnDataImpl extends ViewEntityColumnDataImpl
  implements ViewForeignKeyColumnData {
  public ViewForeignKeyColumnDataImpl() {
    super();
  }

  private ViewForeignKeyColumnDataImpl(@NotNull ViewForeignKeyColumnDataImpl basis) {
    super(basis);
  }

  @NotNull
  @Override
  protected FieldDataImpl makeCopy() {
    return new ViewForeignKeyColumnDataImpl(this);
  }

  @Override
  @Nullable
  public EntityData getTargetEntity() {
    EntityData targetEntity = null;
    String pathToFieldOfPrimary = getPathToFieldOfPrimary();
    // A path of "ID" in any letter case, such as "id", means the column is the primary's own key,
    // so the target is the view's primary entity itself.
    if (pathToFieldOfPrimary != null && pathToFieldOfPrimary.equalsIgnoreCase("ID") ) {
      final ViewEntityDataImpl viewEntityData = (ViewEntityDataImpl) getDeclaringType();
      targetEntity = viewEntityData.getPrimaryType();
    }
    else {
      // Otherwise the last field on the path decides: a link column yields its target entity,
      // while any other field or an unresolved path leaves the result null.
      final FieldData primaryField = getFieldFromPrimary();
      if (primaryField instanceof LinkColumnData) {
        targetEntity = ((LinkColumnData) primaryField).getTargetEntity();
      }
    }
    return targetEntity;
  }
}
