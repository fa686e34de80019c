package gw.datatype.impl;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class ForeignKeyPersistenceHandler extends KeyPersistenceHandlerBase
{
  /**
   * A foreign key's type is the entity the link points at.
   */
  @Override
  protected IEntityType keyType( IEntityPropertyInfo property )
  {
    return (IEntityType)property.getFeatureType();
  }
}
