/*
 * Persists primary keys by telling the shared key base class that the key's entity type is the
 * property's owning entity.
 */
package gw.datatype.impl;

import gw.datatype.handler.IPrimaryKeyPersistenceHandler;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class PrimaryKeyPersistenceHandler extends KeyPersistenceHandlerBase implements IPrimaryKeyPersistenceHandler
{
  @Override
  protected IEntityType keyType( IEntityPropertyInfo property )
  {
    return property.getOwnersType_Entity();
  }
}
