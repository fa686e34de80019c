package gw.datatype;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Represents a Elnovio db.xml data type with persistence details and internal use only methods.
 */
public interface IPersistentDataType {

  /**
   * First, this method needs to convert the value to the appropriate DBMS type.
   * Second, this method needs to embed the DBMS representation into a SQL string literal.
   */
  String toSqlLiteral(Object object);

  /**
   * beanToJdbc and jdbcToBean convert in opposite directions, so a change to one needs the
   * matching change in the other.
   */
  Object beanToJdbc(IEntityPropertyInfo epi, Object o);

  Object jdbcToBean(IEntityPropertyInfo entityPropertyInfo, Object jdbcValue);

  Object beanToApplication(Bean bean, IEntityPropertyInfo propInfo, Object beanValue);

  Object applicationToBean(Bean bean, IEntityPropertyInfo propInfo, Object applicationValue);

  boolean isCharacterBased();

  int getLength();

  boolean isDecimalBased();

  int getPrecision();

  int getScale();

  boolean isPrimaryKey();

  boolean isEncrypted();

  boolean isSpatial();

  boolean createSpatialIndex();

  /**
   * Ties this data type to one GWJdbcType, which fixes its JDBC type and its Java value class.
   */
  GWJdbcType getJdbcType();

  /**
   * Computes the size of the given value in the context of this data type.
   */
  int getSize(Object value);
}
