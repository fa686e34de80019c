/*
 * Lists the JDBC column types that persistent data types read and write, tying each constant to a
 * java.sql.JDBCType, the Java class its values take, and whether it is a large object or a spatial
 * type. Two static maps give reverse lookups: valueOf(Class) from a value class and
 * valueOf(JDBCType) from a java.sql type, each throwing IllegalArgumentException when there is no
 * entry.
 */
package gw.datatype;

import com.google.common.collect.ImmutableMap;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.lang.Blob;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The JDBC types used by {@link IPersistentDataType}s for reading and writing values to the database.
 */
public enum GWJdbcType {

  /**
   * The arguments are the java.sql type, the Java value class, the LOB flag and the spatial flag;
   * only BLOB and CLOB are LOBs, and only the two spatial constants are spatial.
   */
  BIGINT(JDBCType.BIGINT, Long.class, false, false),
  BIT(JDBCType.BIT, Boolean.class, false, false),
  BLOB(JDBCType.BLOB, Blob.class, true, false),
  BOOLEAN(JDBCType.BOOLEAN, Boolean.class, false, false),
  CLOB(JDBCType.CLOB, String.class, true, false),
  DECIMAL(JDBCType.DECIMAL, BigDecimal.class, false, false),
  DOUBLE(JDBCType.DOUBLE, Double.class, false, false),
  FLOAT(JDBCType.FLOAT, Float.class, false, false),
  INTEGER(JDBCType.INTEGER, Integer.class, false, false),
  TIMESTAMP(JDBCType.TIMESTAMP, java.sql.Timestamp.class, false, false),
  VARCHAR(JDBCType.VARCHAR, String.class, false, false),
  VARBINARY(JDBCType.VARBINARY, byte[].class, false, false),
  /**
   * Both spatial constants share JDBCType.OTHER, so only their value class tells them apart.
   */
  SPATIAL_POINT(JDBCType.OTHER,SpatialPoint.class,false,true),
  SPATIAL_POLYGON(JDBCType.OTHER,SpatialPolygon.class,false,true);

  private final JDBCType _jdbcType;
  private final Class<?> _class;
  private boolean _isLob;
  private boolean _isSpatial;

  GWJdbcType(java.sql.JDBCType jdbcType, Class<?> clazz, boolean isLob, boolean isSpatial) {
    _jdbcType = jdbcType;
    _class = clazz;
    _isLob = isLob;
    _isSpatial = isSpatial;
  }

  public java.sql.JDBCType toJDBCType() {
    return _jdbcType;
  }

  public Class<?> getValueClass() {
    return _class;
  }

  public boolean isLob(){
    return _isLob;
  }

  public boolean isSpatial(){
    return _isSpatial;
  }

  /**
   * Some constants share a value class, BIT and BOOLEAN both hold Boolean and VARCHAR and CLOB
   * both hold String, so this map picks one of each: valueOf(Boolean.class) yields BIT and
   * valueOf(String.class) yields VARCHAR, and BOOLEAN and CLOB cannot be reached by class.
   */
  private static final Map<Class<?>, GWJdbcType> TYPES_BY_CLASS = ImmutableMap.<Class<?>, GWJdbcType>builder()
          .put(Long.class, BIGINT)
          .put(Boolean.class, BIT)
          .put(Blob.class, BLOB)
          .put(String.class, VARCHAR)
          .put(BigDecimal.class, DECIMAL)
          .put(Double.class, DOUBLE)
          .put(Float.class, FLOAT)
          .put(Integer.class, INTEGER)
          .put(java.sql.Timestamp.class, TIMESTAMP)
          .put(byte[].class, VARBINARY)
          .put(SpatialPoint.class,SPATIAL_POINT)
          .put(SpatialPolygon.class,SPATIAL_POLYGON)
          .build();

  /**
   * Enum constants are initialized before the other static fields, so each constant's _jdbcType is
   * already set when this map is built. JDBCType.OTHER maps to SPATIAL_POINT, and SPATIAL_POLYGON
   * has no entry here.
   */
  private static final Map<java.sql.JDBCType, GWJdbcType> TYPES_BY_JAVA_SQL_JDBC_TYPE = ImmutableMap.<JDBCType, GWJdbcType>builder()
          .put(BIGINT._jdbcType, BIGINT)
          .put(BIT._jdbcType, BIT)
          .put(BLOB._jdbcType, BLOB)
          .put(BOOLEAN._jdbcType, BOOLEAN)
          .put(CLOB._jdbcType, CLOB)
          .put(DECIMAL._jdbcType, DECIMAL)
          .put(DOUBLE._jdbcType, DOUBLE)
          .put(FLOAT._jdbcType, FLOAT)
          .put(INTEGER._jdbcType, INTEGER)
          .put(TIMESTAMP._jdbcType, TIMESTAMP)
          .put(VARBINARY._jdbcType, VARBINARY)
          .put(VARCHAR._jdbcType, VARCHAR)
          .put(SPATIAL_POINT._jdbcType,SPATIAL_POINT)
          .build();

  public static GWJdbcType valueOf(Class<?> clazz) {
    GWJdbcType type = TYPES_BY_CLASS.get(clazz);
    if (type == null) {
      throw new IllegalArgumentException("The " + clazz + " does not map to a JDBC type");
    }
    // Holds because every entry in TYPES_BY_CLASS is keyed by its constant's own value class; it
    // is checked only when assertions are enabled.
    assert type.getValueClass() == clazz;
    return type;
  }

  public static GWJdbcType valueOf(java.sql.JDBCType jdbcType) {
    GWJdbcType type = TYPES_BY_JAVA_SQL_JDBC_TYPE.get(jdbcType);
    if (type == null) {
      throw new IllegalArgumentException("The type " + jdbcType + " does not map to a JDBC type");
    }
    assert type.toJDBCType() == jdbcType : "JDBCTypes do not match: expected " +
            jdbcType + " but got " + type.toJDBCType();
    return type;
  }

}
