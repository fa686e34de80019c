/*
 * Unchecked exception whose message names the type; verifyExtractable throws it when an entity
 * type that must be Extractable is not.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.extract.Extractable;

import gw.entity.IEntityType;

public class EntityNotExtractableException extends IllegalStateException
{
  private final IEntityType _entity;

  public EntityNotExtractableException(IEntityType entity)
  {
    super(entity.getRelativeName()+" must be Extractable");
    _entity = entity;
  }

  public IEntityType getEntity()
  {
    return _entity;
  }

  public static void verifyExtractable(TableInfo table)
  {
    verifyExtractable(table.getEntityType());
  }

  /**
   * Passes for Extractable itself and any subtype; the TableInfo overload delegates here.
   */
  public static void verifyExtractable(IEntityType entityType)
  {
    if (!Extractable.TYPE.get().isAssignableFrom(entityType))
    {
      throw new EntityNotExtractableException(entityType);
    }
  }
}
