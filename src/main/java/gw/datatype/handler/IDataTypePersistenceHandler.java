/*
 * Contract for moving a datatype's values between application, bean and JDBC forms, and for
 * reporting its JDBC type and the stored size of a value.
 */
package gw.datatype.handler;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public interface IDataTypePersistenceHandler
{
  GWJdbcType getJdbcType();

  Object beanToApplication(Bean ctx, IEntityPropertyInfo property, Object beanValue);
  Object applicationToBean(Bean ctx, IEntityPropertyInfo property, Object applicationValue);
  Object jdbcToBean(IEntityPropertyInfo property, Object jdbcValue);
  Object beanToJdbc(IEntityPropertyInfo property, Object beanValue);

  int getSize(Object beanValue);
}
