/*
 * Converts a property value between its bean, JDBC and application forms or into a SQL literal,
 * and reports the column's shape (length, precision, scale, encryption, key status) and the
 * GWJdbcType used for database reads and writes.
 */
package gw.datatype;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public interface IPersistentDataType {

  public String toSqlLiteral(Object value);

  public Object beanToJdbc(IEntityPropertyInfo property, Object beanValue);

  public Object jdbcToBean(IEntityPropertyInfo property, Object jdbcValue);

  public Object beanToApplication(Bean bean, IEntityPropertyInfo info, Object beanValue);

  public Object applicationToBean(Bean bean, IEntityPropertyInfo info, Object applicationValue);

  public boolean isCharacterBased();

  public int getLength();

  public boolean isDecimalBased();

  public int getPrecision();

  public int getScale();

  public boolean isPrimaryKey();

  public boolean isEncrypted();

  public GWJdbcType getJdbcType();

  public int getSize(Object value);

}
