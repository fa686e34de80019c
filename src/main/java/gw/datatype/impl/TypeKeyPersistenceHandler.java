/*
 * Persists a typekey as an INTEGER ID. Reading resolves the ID to a key within the typelist that
 * is the property's feature type, and writing asks the same resolver for the key's ID. The
 * resolver is fetched from DatabaseDependencies on every call rather than kept in a field.
 */
package gw.datatype.impl;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;

public class TypeKeyPersistenceHandler extends DataTypePersistenceHandlerBase
{
  public TypeKeyPersistenceHandler()
  {
  }

  public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue )
  {
    ITypeList list = (ITypeList)InternalMethods.asIEntityPropInfoInternal( property ).asTypekey().getFeatureType();
    // The ID is looked up within the typelist taken from the property, so the same resolver works
    // for every typekey column.
    return getTypeKeyIDResolver().getTypeKeyByID( list, (Integer)jdbcValue );
  }
  
  public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue )
  {
    return getTypeKeyIDResolver().getTypeKeyID( (TypeKey)beanValue );
  }
  
  public GWJdbcType getJdbcType()
  {
    return GWJdbcType.INTEGER;
  }
  
  private TypeKeyIDResolver getTypeKeyIDResolver()
  {
    return DatabaseDependencies.getTypeKeyIDResolver();
  }

  @Override
  public int getSize( Object beanValue )
  {
    return SimplePersistenceHandler.SIZE_OF_LONG;
  }
}
