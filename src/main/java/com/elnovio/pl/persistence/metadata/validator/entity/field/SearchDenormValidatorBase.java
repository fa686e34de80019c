/*
 * Shared helpers for validators of search-denormalized fields. getSourceType finds the entity a
 * denorm field copies from, and getRootAsEntityDataOrNull maps an entity to the root of its
 * hierarchy. Both return null rather than failing, and the subclasses treat null as nothing to
 * check.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

public abstract class SearchDenormValidatorBase implements PostParseFieldValidator
{
  /**
   * A named source subtype takes precedence. Once a subtype name is set, the foreign key name is
   * never consulted, even if the subtype lookup fails. With neither name set, the result is null.
   */
  protected BaseEntityDataImpl getSourceType(SearchDenormDataImpl searchDenormData, WritableMetadataService writableMetadataService)
  {
    BaseEntityDataImpl retVal = null;
    if (searchDenormData.getSourceSubtypeName() != null)
    {
      BaseEntityDataImpl baseEntityData = (BaseEntityDataImpl) writableMetadataService.getEntity(searchDenormData.getSourceSubtypeName());
      // A missing or non-persistent entity is ignored here.
      if (baseEntityData instanceof PersistentEntityDataImpl)
      {
        retVal = baseEntityData;
      }
    }
    else if (searchDenormData.getForeignKeyToSourceEntityName() != null)
    {
      // The foreign key is looked up on the type that declares the denorm field, and that key's
      // target entity becomes the source.
      FieldData fieldData = searchDenormData.getDeclaringType().getField(searchDenormData.getForeignKeyToSourceEntityName());
      // A missing field or one that is not a foreign key is ignored here.
      if (fieldData instanceof ForeignKeyColumnDataImpl)
      {
        retVal = (BaseEntityDataImpl) ((ForeignKeyColumnDataImpl) fieldData).getTargetEntity();
      }
    }
    return retVal;
  }

  /**
   * Returns the root entity only when it is an EntityDataImpl. A null input, or a root of any
   * other kind, gives null.
   */
  protected EntityDataImpl getRootAsEntityDataOrNull(BaseEntityDataImpl baseEntityData)
  {
    if (baseEntityData != null)
    {
      baseEntityData = baseEntityData.getRootEntity();
    }
    // instanceof is false for null, so this branch also covers a null input.
    if (!(baseEntityData instanceof EntityDataImpl))
    {
      baseEntityData = null;
    }
    return (EntityDataImpl) baseEntityData;
  }

}
