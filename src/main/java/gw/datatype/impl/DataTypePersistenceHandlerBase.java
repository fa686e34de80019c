/*
 * Supplies identity conversions in all four directions, so a handler overrides only the steps that
 * change a value. Each handler still implements getJdbcType and getSize itself.
 */
package gw.datatype.impl;

import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public abstract class DataTypePersistenceHandlerBase implements IDataTypePersistenceHandler {

  public Object beanToApplication(Bean ctx, IEntityPropertyInfo pi, Object beanValue) {
    return beanValue;
  }

  public Object applicationToBean(Bean ctx, IEntityPropertyInfo pi, Object applicationValue) {
    return applicationValue;
  }

  public Object jdbcToBean(IEntityPropertyInfo pi, Object jdbcValue) {
    return jdbcValue;
  }

  public Object beanToJdbc(IEntityPropertyInfo pi, Object beanValue) {
    return beanValue;
  }
}
