/*
 * Stores TypeKey values as integer IDs. It reads them back by resolving the ID within the
 * property's typelist. The resolver comes from the database dependencies on each call.
 */
package gw.datatype.impl;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;

/**
 * A handler for TypeKey-valued properties.
 */
public class TypeKeyPersistenceHandler extends DataTypePersistenceHandlerBase {

  @Override
  public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue ) {
    // The same ID can mean different keys in different typelists, so the property's feature type
    // picks the list.
    ITypeList list = property.asTypekey().getFeatureType();
    // The JDBC value must be an Integer.
    return getTypeKeyIDResolver().getTypeKeyByID( list, (Integer) jdbcValue );
  }

  @Override
  public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue ) {
    return getTypeKeyIDResolver().getTypeKeyID( (TypeKey) beanValue );
  }

  @Override
  public JdbcType getJdbcType() {
    return JdbcType.INTEGER;
  }

  private TypeKeyIDResolver getTypeKeyIDResolver() {
    return DatabaseDependencies.getTypeKeyIDResolver();
  }

  @Override
  public int getSize( Object beanValue ) {
    // A fixed size estimate, whatever the value.
    return 8;
  }

}
