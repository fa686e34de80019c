package com.elnovio.pl.metadata.datatype2;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Used when a data type definition supplies no persistence handler: values pass between
 * application, bean and JDBC form unchanged, but such a data type names no column type, so it
 * cannot be stored.
 */
class DefaultPersistenceHandler implements IDataTypePersistenceHandler
{
  public static final DefaultPersistenceHandler INSTANCE = new DefaultPersistenceHandler();

  private DefaultPersistenceHandler()
  {
  }

  @Override
  public GWJdbcType getJdbcType()
  {
    throw new UnsupportedOperationException( "The data type has no persistence handler, so it has no JDBC type." );
  }

  @Override
  public Object beanToApplication( Bean ctx, IEntityPropertyInfo property, Object beanValue )
  {
    return beanValue;
  }

  @Override
  public Object applicationToBean( Bean ctx, IEntityPropertyInfo property, Object applicationValue )
  {
    return applicationValue;
  }

  @Override
  public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue )
  {
    return jdbcValue;
  }

  @Override
  public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue )
  {
    return beanValue;
  }

  @Override
  public int getSize( Object beanValue )
  {
    throw new UnsupportedOperationException( "The data type has no persistence handler, so its values have no stored size." );
  }
}
