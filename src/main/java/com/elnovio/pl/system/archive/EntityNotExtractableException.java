package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.graph.GraphValidationException;

import entity.Extractable;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

/**
 * Thrown when an entity type is encountered that should be Extractable when it doesn't appear to be (based on extend and implements attributes in metadata).
 */
public class EntityNotExtractableException extends GraphValidationException {
  private final IEntityType _entity;

  /**
   * Constructor
   */
  public EntityNotExtractableException(IEntityType entity) {
    super(entity.getRelativeName() + " must be Extractable");
    this._entity = entity;
  }

  /**
   * Returns the entity type that is not Extractable.
   */
  public IEntityType getEntity() {
    return _entity;
  }

  /**
   * Returns normally for any type nominally or structurally assignable to Extractable and throws
   * otherwise. DeleteAction calls this because it filters on the archive partition column.
   */
  public static void verifyExtractable(IEntityType entityType) {
    if (!TypeUtil.isNominallyOrStructurallyAssignable(Extractable.TYPE.get(), entityType)) {
      throw new EntityNotExtractableException(entityType);
    }
  }
}
